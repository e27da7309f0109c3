/*
 * Draws one bitmap through a RenderFilterInf. The constructor prepares the full-viewport quad and
 * the rotated, cropped texture coordinates, and setFilter must follow before the surface exists.
 * onSurfaceCreated then inits the filter and uploads the bitmap, onSurfaceChanged sizes it, and
 * onDrawFrame clears and draws. destroy frees the filter and the texture, so it needs the same GL
 * context.
 */
package com.belmevex.beautycamera;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders src through a RenderFilterInf into the surface that drives it (a PixelBuffer),
 * turned by rotate degrees and cut to crop.
 */
public class RCEGLFilterRender implements GLSurfaceView.Renderer {
    /**
     * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, the vertex
     * order TextureRotationUtil builds its coordinates for.
     */
    private static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f};

    private final Bitmap mSrc;
    private final int mAngle;
    private final FloatBuffer mVertexBuffer;
    private final FloatBuffer mTextureBuffer;
    private RenderFilterInf mFilter;
    /**
     * Stays -1 until onSurfaceCreated uploads the bitmap; deleteTexture skips -1, so a destroy
     * before creation deletes no texture.
     */
    private int mTexture = -1;

    public RCEGLFilterRender(Bitmap src, int rotate, int angle, RectF crop) {
        mSrc = src;
        // angle reaches the filter through setTextureAngle, while rotate only turns the texture
        // coordinates; the two are applied separately.
        mAngle = angle;
        mVertexBuffer = toBuffer(CUBE);
        mTextureBuffer = toBuffer(TextureRotationUtil.getImageCoordinateRotation(rotate, crop));
    }

    private static FloatBuffer toBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds to 0 after put, since a reader of the buffer starts at its current position.
        buffer.put(data).position(0);
        return buffer;
    }

    public void setFilter(RenderFilterInf filter) {
        mFilter = filter;
        // The GL callbacks use mFilter without a null check, so this must run before the surface
        // is created.
        mFilter.setTextureAngle(mAngle);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mFilter.init();
        mTexture = OpenGLUtils.loadTexture(mSrc, -1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mFilter.onTextureSizeChange(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mFilter.onDraw(mTexture, mVertexBuffer, mTextureBuffer);
    }

    public void destroy() {
        mFilter.destroy();
        OpenGLUtils.deleteTexture(mTexture);
    }
}
