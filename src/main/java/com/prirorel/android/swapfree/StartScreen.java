/*
 * Runs the start menu: on construction it hands BaseGl its quad layout, piece table and texture
 * files and starts the music, then draw and buttonPress share the flags instructions and ad plus
 * the indices set and page to choose what is shown and how touches act. set picks both the row of
 * yPos and the piece row (set+1) drawn for the buttons. Back steps from new/continue to difficulty
 * to main, then to the ad panel, whose back button calls finish().
 */
package com.prirorel.android.swapfree;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLES20;

import extra.Screen;

import java.util.Random;

/*
 * Screen that comes up on start, has menu.
 */
public class StartScreen implements Screen{

	final float sixth = 0.1667f;
	float adButtonAmount = 0.17578f;
	
	BaseGl baseGl;
	
	Random randomGenerator;
	/**
	 * Button centres in pixels, with one row per value of set: three for main and two each for
	 * difficulty and new/continue. For height 800 the main row is 460, 330 and 200.
	 */
	int[][] yPos;
	boolean ad = false; boolean instructions = false;
	/*
	 *  if in instructions, page is set to what page
	 *  
	 *  if not in instructions, it is set to
	 *  0: start screen
	 *  1: difficulty
	 *  2: new/continue
	 */
	int set = 0;
	/**
	 * Instruction page from 0 to 3; pressing next on page 3 leaves the instructions instead of
	 * advancing.
	 */
	int page = 0;
	
	int width; int height;
	
	Intent intent;
	
	public StartScreen(BaseGl baseGl, float width, float height){
		this.baseGl = baseGl;
		this.width = (int) width; this.height = (int) height;
		// Turns the fraction into pixel rows for the ad touch bands; at height 800 each band is
		// about 140.6 px.
		adButtonAmount*=height;
		randomGenerator = new Random();
		baseGl.newFloatArr(getFloatArr());
		baseGl.newPieceData(getPieceData());
		baseGl.newTextures(getTextures());
		
		//Yposition for   Main           Difficulty     New/Continue
		yPos = new int[][]{{this.height * 46/80, this.height * 33/80, this.height * 20/80},
						   {this.height * 21/40, this.height * 13/40},
				  		   {this.height * 21/40, this.height * 13/40}};
		
		baseGl.game.music("beat124.ogg");
		
		baseGl.set(0, 0);
	}
	@Override
	public void draw() {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
		
		// Piece row 5 is the background; the draw call's second argument picks quad 0 of
		// getFloatArr.
		baseGl.set(5,0);
		baseGl.draw(0, 0, 0, width/2, height/2, 1f, 1f);
		//background image
		
		if(instructions){
			baseGl.set(8, page);
			baseGl.draw(1, 0, 0, width/2, height/2, .95f, .95f);
			//instruction
		}
		else if(!ad){
			baseGl.draw(0, 1, 0, width /2 + width/80, 0, .86f, 1f);
			//sidebar
			for(int a = 0; a<yPos[set].length; a++){
				// Piece rows 1 to 3 hold the main, difficulty and new/continue buttons, and a
				// chooses the frame within that row.
				baseGl.set(set+1, a);
				baseGl.draw(0,2,0,width/2, yPos[set][a],1.6f,.76f);
				//each button in group
			}
			baseGl.set(6, 0);
			baseGl.draw(0, 6, 0, width * 15 / 100, height * 9 / 100, .3f, .3f);
			//back button
		}
		else{
			baseGl.set(7, 0);
			baseGl.draw(0, 0, 0,width/2,height/2, .9f, 1f);
			//ad
			baseGl.set(6, 0);
			baseGl.draw(0, 6, 0, width * 15 / 100, height * 9 / 100, .3f, .3f);
			//back button
		}
	}
	
	@Override
	public void buttonPress(float xTouchTemp, float yTouchTemp) {
		int selected = -1;
		if(instructions){
			// The bottom sixth of the screen is the page strip: its right half goes to the next
			// page and its left half to the previous one.
			if(yTouchTemp > height * 5/6){
				baseGl.game.soundPool.play(baseGl.game.click, 1f, 1f, 0, 0, 1);
				if(xTouchTemp > width/2){
					//Next page button pressed
					if(page<3)	page++;
					else instructions = false;
				}
				else{
					//Prev page button (if exists) pressed
					if(page > 0) page--;
				}
			}
		}
		else if (xTouchTemp > width * 5 / 6 && yTouchTemp > height * 5 / 6){
			baseGl.game.soundPool.play(baseGl.game.click, 1f, 1f, 0, 0, 1);
			//back buttons	
			if (ad) baseGl.game.finish();
			else back();
		}
		else if(!ad){

			for(int a = 0; a < yPos[set].length; a++){
				// Touch y counts down from the top while yPos counts up from the bottom, so the
				// centre becomes height-yPos, with a hit band of height/10 either side. At height
				// 800, main button 0 hits for y between 260 and 420.
				if(yTouchTemp > height-yPos[set][a]-height/10 && yTouchTemp < height-yPos[set][a]+height/10){
					selected = a;
					baseGl.game.soundPool.play(baseGl.game.click, 1f, 1f, 0, 0, 1);
					break;
				}
			}
			
			
			// When no button is hit, selected stays -1, no inner case matches, and the state is
			// unchanged.
			switch(set){
			case 0: //main
				
				switch(selected){
				case 0:
					//Play Game
					set = 1;
					break;
				case 1:
					//Instructions
					page = 0;
					instructions = true;
					break;
				case 2:
					// website
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mindplay.example"));
					baseGl.game.startActivity(intent);
					break;
				}
				break;
				
			case 1://difficulty
				switch(selected){
				case 0:
					//Medium Difficulty
					set = 2;
					baseGl.game.normalDifficulty = true;
					break;
				case 1:
					//Easy Difficulty
					set = 2;
					baseGl.game.normalDifficulty = false;
					break;	
				}
				
				break;
				
			case 2://new/continue
				switch(selected){
				case 0: 
					// new game
					baseGl.game.newGame = true;
					baseGl.newScreen(1);
					break;
				case 1: 
					// continue 
					baseGl.game.newGame = false;
					baseGl.newScreen(1);
					break;
				}
				break;
			}
		}
		//ad is on screen, buttons have been pressed
		else{
			baseGl.game.soundPool.play(baseGl.game.click, 1f, 1f, 0, 0, 1);
			// Touches are split into bands of adButtonAmount from the top. The first band and
			// anything at or beyond five bands do nothing, and bands two to five each open one
			// URL.
			if (yTouchTemp < adButtonAmount){
				//do nothing
			}
			else if (yTouchTemp < adButtonAmount*2){
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseGl.game.spaceUrl));
				baseGl.game.startActivity(intent);
			}
			else if (yTouchTemp < adButtonAmount*3){
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseGl.game.fuzzUrl));
				baseGl.game.startActivity(intent);
			}
			else if (yTouchTemp < adButtonAmount*4){
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseGl.game.spidUrl));
				baseGl.game.startActivity(intent);
			}
			else if (yTouchTemp < adButtonAmount*5){
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseGl.game.quantUrl));
				baseGl.game.startActivity(intent);
			}
		}
		
	}
	@Override
	public boolean back() {
		// At set 0 without the ad it shows the ad and returns true. With the ad already shown it
		// returns false and changes nothing.
		boolean close = true;
		if(set >= 1){
			set--;
		}
		else if(set==0){
			if(ad){
				close = false;
			}
			else{
				ad = true;
			}
		}
		else{
			close = false;
		}
		return close;
	}
	//[-w/2,-h/2][-w/2,h/2][w/2,h/2][w/2,-h/2]
	//[0,1][0,0][1,0][1,1]
	private float[] getFloatArr(){ 
		// Each vertex is x, y, then two texture coordinates, four vertices per quad, in pixels
		// centred on the origin. The quads are indexed 0 to 6 in the listed order, so index 6 is
		// the back button used by draw.
		return new float[]{
				//main
				-width/2,		    -height/2,			0.25f, .99f,
				 width/2,			-height/2,			0f,    .99f,
				-width/2,		     height/2,			0.25f, .7268f,
				 width/2,		     height/2,			0f,    .7268f,
				
				//sidebar
				-width/2,		 height * 13/20 ,			0.25f, .125f,
				 width/2,   	 height * 13/20 ,			0f,    .125f,
				-width/2,		 height * 39/40 ,			0.25f, 0f,
				 width/2,		 height * 39/40 ,			0f,    0f,
				 
				//4 buttons
				 -width/4,							-height / 8,		0.25f, .25f,
				  width/4,							-height / 8, 		0f   , .25f,
				 -width/4,							 height / 8,		0.25f, .125f,
				  width/4,							 height / 8, 		0f   , .125f,
				 
				//Difficulty 1/2
				 -width/4,							-height / 8,		0.25f, .375f,
				  width/4,							-height / 8, 		0f   , .375f,
				 -width/4,							 height / 8,		0.25f, .25f,
				  width/4,							 height / 8, 		0f   , .25f,

				//Difficulty 2/2
				 -width/4,							-height / 8,		0.25f, .5f,
				  width/4,							-height / 8, 		0f   , .5f,
				 -width/4,							 height / 8,		0.25f, .375f,
				  width/4,							 height / 8, 		0f   , .375f,
				  
				//New/Continue
				 -width/4,							-height / 8,		0.25f, .5f,
				  width/4,							-height / 8, 		0f   , .5f,
				 -width/4,							 height / 8,		0.25f, .375f,
				  width/4,							 height / 8, 		0f   , .375f,
				  
				  //Back
				  -(height/5),						-height / 5,		0.375f, .625f,
				   height/5,						-height / 5, 		0.25f, .625f,
				  -(height/5),						 height / 5,		0.375f, .5f,
				   height/5,						 height / 5, 		0.25f, .5f
				  
				  
		};
		
	}

	@Override
	public String[] getTextures() {
		// A width above 400 px selects the full-size images, otherwise the small ones.
		return (width > 400)?
				new String[]{"start.png","instructions.png"}:
				new String[]{"startSmall.png","instructionsSmall.png"};
	}

	private float[][] getPieceData(){
		// Rows are indexed by the first argument of baseGl.set, so their order must match the set
		// calls in draw.
		return new float[][]{
				{1,.25f,.25f,0f,0f,2},

				//1 main menu buttons
				{2,.25f,.125f,0f,0.25f,3},
				
				//2 difficulty buttons
				{2,.25f,.125f,0f,.375f,2},
				
				//3 new/continue buttons
				{2,.25f,.125f,.5f,0f,1},
				
				{6,.125f,.25f,.5f,0f,4},
				
				//5 background
				{0,.25f,.75f,.75f,0,1},
				
				//6 back button
				{6,.0625f,.125f,0,.5f,1},
				
				//7 apps
				{0,.25f,.5f,.25f,.5f,1},
				
				//8 instructions
				{0,.5f,.5f,0f,0f,2}
				
		};
	
	}
}
