/*
 * Lifecycle of a filter drawn on the GL thread: init first, then size changes and settings, then
 * onDraw for each frame, and destroy last. RCEGLFilterRender calls it in that order.
 */
package com.belmevex.beautycamera;

import java.nio.FloatBuffer;
import java.util.Collection;

/**
 * A filter that draws a texture on the GL thread.
 */
public interface RenderFilterInf {
    void init();

    boolean isInited();

    void onViewChange(int width, int height);

    void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

    void onDraw(int textureid);

    void destroy();

    void onInited();

    void onTextureSizeChange(int textureWidth, int textureHeight);

    void addVertexAndTextureCoordinate(TextureMapping mapping);

    void addVertexAndTextureCoordinate(Collection<TextureMapping> mappings);

    void setSpecIntensity(float intensity);

    void setMirrorVertical(boolean isMirror);

    void setTextureAngle(int textureAngle);

    void setBorder(float[] data);

    void setBorderEnable(boolean enable);

    void setDeviceOrientation(int orientation);

    int getSourceTexture();

    void setSourceTexture(int texture);
}
