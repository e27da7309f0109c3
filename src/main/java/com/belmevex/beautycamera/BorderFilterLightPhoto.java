/*
 * Draws white line segments from a buffer of 2-float positions that go to gl_Position without any
 * transform, using its own shader program. The owning filter calls init, then setVertexCount and
 * onDraw, and destroy deletes the program. Only those four methods do work; the other interface
 * methods are empty or return fixed values.
 */
package com.belmevex.beautycamera;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Collection;

public class BorderFilterLightPhoto implements RenderFilterInf {
    private int mProgram;
    private int mPositionHandle;
    private int vCount;
    public static final String BORDER_VERTEX_SHADER= "" +
            "attribute vec4 position;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "}";
    public static final String BORDER_FRAGMENT_SHADER = "" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = vec4(1.0,1.0,1.0,1.0);\n" +
            "}";

    @Override
    public void init() {
        mProgram = OpenGLUtils.buildProgram(BORDER_VERTEX_SHADER,BORDER_FRAGMENT_SHADER);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram,"position");
    }

    @Override
    public boolean isInited() {
        return false;
    }

    @Override
    public void onViewChange(int width, int height) {

    }

    /**
     * vCount from setVertexCount must not exceed the vertices held in vertexBuffer, and with an
     * odd count the last vertex is left without a partner, because GL_LINES takes vertices in
     * pairs.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mProgram);
        // Line width is GL state, so it stays 20 for any later line drawing, and GL clamps it to
        // the range the device supports.
        GLES20.glLineWidth(20f);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0,
                vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glDrawArrays(GLES20.GL_LINES,0,vCount);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }


    /**
     * A count of vertices, not floats; setBorder passes the float count divided by 2.
     */
    public void setVertexCount(int count){
        vCount = count;
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(mProgram);
    }

    @Override
    public void onInited() {

    }

    @Override
    public void onTextureSizeChange(int textureWidth, int textureHeight) {

    }

    @Override
    public void onDraw(int textureid) {

    }

    @Override
    public void addVertexAndTextureCoordinate(TextureMapping mapping) {

    }

    @Override
    public void addVertexAndTextureCoordinate(Collection<TextureMapping> mappings) {

    }

    @Override
    public void setSpecIntensity(float s) {

    }

    @Override
    public void setMirrorVertical(boolean isMirror) {

    }

    @Override
    public void setTextureAngle(int textureAngle) {

    }

    @Override
    public void setBorder(float[] data) {

    }

    @Override
    public void setBorderEnable(boolean enable) {

    }

    @Override
    public void setDeviceOrientation(int orientation) {

    }

    @Override
    public int getSourceTexture() {
        return 0;
    }

    @Override
    public void setSourceTexture(int texture) {

    }
}
