package com.prirorel.android.swapfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import extra.Screen;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2.0 renderer of the menu surface. It builds the screen that is waiting at the next
 * frame, draws the current one every frame and holds the quads, piece data and textures that the
 * screen hands it.
 */
public class BaseGl implements GLSurfaceView.Renderer {

    Context context;
    Base game;
    int width, height;

    Screen screen;
    boolean screenReady = false;
    /**
     * The screen to build at the next frame: 0 the start screen, 1 the game, -1 none.
     */
    int waitingNewScreen = 0;

    /**
     * Quads of four vertices, each stored as x, y, u, v.
     */
    float[] floatArr;
    /**
     * Rows of {quad, cellWidth, cellHeight, u, v, cellsPerRow}.
     */
    float[][] pieceData;
    int[] textures = new int[0];

    FloatBuffer quadBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    int positionHandle, coordHandle, matrixHandle, imageHandle;
    float[] projection = new float[16];
    float[] model = new float[16];
    float[] matrix = new float[16];

    static final String VERTEX_SHADER =
            "uniform mat4 matrix; attribute vec4 position; attribute vec2 coord; varying vec2 texCoord;"
            + "void main() { gl_Position = matrix * position; texCoord = coord; }";
    static final String FRAGMENT_SHADER =
            "precision mediump float; uniform sampler2D image; varying vec2 texCoord;"
            + "void main() { gl_FragColor = texture2D(image, texCoord); }";

    public BaseGl(Context context, Base game, int width, int height) {
        this.context = context;
        this.game = game;
        this.width = width;
        this.height = height;
    }

    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        coordHandle = GLES20.glGetAttribLocation(program, "coord");
        matrixHandle = GLES20.glGetUniformLocation(program, "matrix");
        imageHandle = GLES20.glGetUniformLocation(program, "image");
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(coordHandle);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // A new surface has lost the textures of the screen showing.
        if (screen != null) newTextures(screen.getTextures());
    }

    public void onSurfaceChanged(GL10 unused, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
        // x counts from the right edge and y up from the bottom, in pixels.
        Matrix.orthoM(projection, 0, width, 0, 0, height, -1, 1);
    }

    public void onDrawFrame(GL10 unused) {
        if (waitingNewScreen == 0) screen = new StartScreen(this, width, height);
        else if (waitingNewScreen == 1) screen = new GameScreen(this, width, height);
        if (waitingNewScreen != -1) {
            waitingNewScreen = -1;
            screenReady = true;
        }
        screen.draw();
    }

    public void newScreen(int which) {
        waitingNewScreen = which;
    }

    public void touch(float x, float y) {
        if (screenReady) screen.buttonPress(x, y);
    }

    public void newFloatArr(float[] floatArr) {
        this.floatArr = floatArr;
    }

    public void newPieceData(float[][] pieceData) {
        this.pieceData = pieceData;
    }

    /**
     * Writes the texture corners of cell i of a piece row into that row's quad, in the quads' own
     * order: right-bottom, left-bottom, right-top, left-top.
     */
    public void set(int row, int i) {
        float[] piece = pieceData[row];
        int at = (int) piece[0] * 16;
        int cellsPerRow = (int) piece[5];
        float u = piece[3] + (i % cellsPerRow) * piece[1];
        float v = piece[4] + (i / cellsPerRow) * piece[2];
        floatArr[at + 2] = u + piece[1];
        floatArr[at + 3] = v + piece[2];
        floatArr[at + 6] = u;
        floatArr[at + 7] = v + piece[2];
        floatArr[at + 10] = u + piece[1];
        floatArr[at + 11] = v;
        floatArr[at + 14] = u;
        floatArr[at + 15] = v;
    }

    /**
     * Replaces the textures with the named assets, in their order.
     */
    public void newTextures(String[] names) {
        GLES20.glDeleteTextures(textures.length, textures, 0);
        textures = new int[names.length];
        GLES20.glGenTextures(names.length, textures, 0);
        for (int i = 0; i < names.length; i++) {
            Bitmap bitmap;
            try (InputStream in = context.getAssets().open(names[i])) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                throw new RuntimeException("missing asset " + names[i], e);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
    }

    /**
     * Draws one quad with a texture, moved to (x, y) in pixels, turned by angle degrees and
     * scaled.
     */
    public void draw(int texture, int quad, float angle, float x, float y, float scaleX, float scaleY) {
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, x, y, 0);
        Matrix.rotateM(model, 0, angle, 0, 0, 1);
        Matrix.scaleM(model, 0, scaleX, scaleY, 1);
        Matrix.multiplyMM(matrix, 0, projection, 0, model, 0);

        quadBuffer.position(0);
        quadBuffer.put(floatArr, quad * 16, 16);
        quadBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quadBuffer);
        quadBuffer.position(2);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 16, quadBuffer);

        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[texture]);
        GLES20.glUniform1i(imageHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
