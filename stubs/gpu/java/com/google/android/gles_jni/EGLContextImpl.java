/*
 * Part of the GPU stand-in (no machine here has a GPU): EGL10.EGL_NO_CONTEXT builds one of these,
 * and the platform's loads native code. This one holds its handle and gives the stand-in's GL10.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    private final long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Every context shares one GL10 here; the platform gives each context its own.
        return stubGL();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
