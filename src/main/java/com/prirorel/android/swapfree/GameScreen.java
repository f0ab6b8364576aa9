/*
 * Runs the game screen on top of BaseGl: its constructor hands the renderer vertex data, per-piece
 * data and texture file names, creates a PieceManager, stops the music and shows the banner ad.
 * Each frame clears the buffers and advances the pieces unless the screen is locked; touches go to
 * the PieceManager as whole pixels. Back removes the ad, sets the renderer's waitingNewScreen to 0
 * and always returns true, so Base consumes the key.
 */
package com.prirorel.android.swapfree;

import android.opengl.GLES20;

import extra.Screen;

public class GameScreen implements Screen{

    BaseGl baseGl;
    
    final float sixth = .166f;
    final float backgroundHeight = .46875f; //60/128
    final float backgroundWidth = .333f; //420/1260  or  256/768
    
    int width,height;
    
    PieceManager pieceManager;
    
    public GameScreen(BaseGl base,float w,float h)
    {
        baseGl = base;
        width = (int)w;
        height = (int)h;
        
        baseGl.newFloatArr(getFloatArr());
        baseGl.newPieceData(getPieceData());
        baseGl.newTextures(getTextures());
        
        pieceManager = new PieceManager(this,width,height);
        
        baseGl.game.music("stop");
        
        baseGl.game.setAd();
    }
    
    
    public void draw() {
        GLES20.glClearColor(0f, 0f, 0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT); 
        if(!baseGl.game.screenLocked)
        {
            pieceManager.update();
        }
  
    }
    
    public void buttonPress(float xTouchTemp,float yTouchTemp)
    {
        pieceManager.touchCheck((int)xTouchTemp,(int)yTouchTemp);

    }
    
    public boolean back()
    {
        baseGl.game.removeAd();
        baseGl.waitingNewScreen = 0;
        return true;
    }



    /**
     * With a 480-pixel-wide display the full sheets are chosen; with 320 the small ones.
     */
    public String[] getTextures() {
        // large screens use the full-size texture sheets
        if(width > 400)
        {
            return new String[]{"stuff.png","messages.png","backgrounds.jpg"};
        }
        else
        {
            return new String[]{"stuffSmall.png","messagesSmall.png","backgroundsSmall.jpg"};
        }
        
    }


    /**
     * Twelve rows of six floats, passed unchanged to BaseGl.newPieceData; the first row is built
     * from the background width and height constants.
     */
    private float[][] getPieceData() {
        return new float[][]{{0f,backgroundWidth,backgroundHeight,0f,0f,3},
                                {1f,.0625f,0.125f,0f,0.125f,8},
                                {1f,.0625f,0.125f,0f,0.875f,8},
                                {1f,.0625f,0.125f,0f,0f,8},
                                {1f,.0625f,0.125f,0f,.25f,8},
                                {1f,.0625f,0.125f,0f,.375f,8},
                                {1f,.0625f,0.125f,0f,.5f,8},
                                {1f,.0625f,0.125f,0f,.625f,8},
                                {1f,.05f,0.125f,0f,.75f,10},
                                {1f,.0625f,0.125f,.4375f,0.875f,1},
                                {1f,0.5f,0.25f,0f,0f,1},
                                {1f,.0625f,0.125f,.3125f,0.875f,1}

        };
    }


    /**
     * Two quads of four vertices, each given as x, y, u, v; the first spans height by width, the
     * second a width-by-width square. The halves use integer division, so a height of 801 gives
     * 400.
     */
    private float[] getFloatArr() {
        return new float[]{
                -(height/2),-(width/2),0.25f,0.25f,
                height/2,-(width/2),0f,0.25f,
                -(height/2),width/2,0.25f,0f,
                height/2,width/2,0f,0f,
                
                -(width/2),-(width/2), 0.125f,0.5f ,
                width/2,-(width/2),0f,.5f, 
                -(width/2),width/2, 0.125f,.25f ,
                width/2,width/2,0f,.25f
                };
    }
}
