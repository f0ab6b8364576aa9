package extra;

/*
 * a "Screen" is used for things like menus or the game.
 */
public interface Screen {
	
	/*
	 * Draws the screen.
	 */
	public void draw();
	
	/*
	 * tells Screen that the screen has been pressed at (x,y)
	 */
	public void buttonPress(float x,float y);
	
	/*
	 * when the back button on the android is hit.
	 */
	public boolean back();
	
	/*
	 * Returns an array of all of the textures which will be used during this screen.
	 */
	public String[] getTextures();
}
