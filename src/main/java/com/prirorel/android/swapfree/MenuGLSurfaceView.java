/*
 * A GL view that creates the BaseGl renderer, targets OpenGL ES 2.0 and draws continuously. Only
 * finger-down events reach the renderer, as raw pixel coordinates.
 */
package com.prirorel.android.swapfree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class MenuGLSurfaceView extends GLSurfaceView {
    
    
    Context context;
    BaseGl baseGl;
    float pressX,pressY;
    
    Base game;
    
    int width,height;
    
    public MenuGLSurfaceView(Context contextT,Base g,int w,int h) {
        super(contextT);
        context = contextT;
        game = g;
        baseGl = new BaseGl(context,game,w,h);
        // Must come before setRenderer, because the GL version is fixed when the renderer starts.
        setEGLContextClientVersion(2);
        setRenderer(baseGl);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        width=w;
        height=h;
    }

    
    public void onResume(){
        super.onResume();
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            baseGl.touch(e.getX(), e.getY());


            break;
        case MotionEvent.ACTION_UP:

            break;
        }

        // Returning true claims the whole gesture, so later move and up events still arrive here.
        return true;
    }

}
