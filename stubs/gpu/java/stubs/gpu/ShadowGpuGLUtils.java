/*
 * Part of the GPU stand-in (no machine here has a GPU): a texture upload keeps a copy of the
 * bitmap for the texture bound on the active unit (see ShadowGpuGLES20). Registered in
 * robolectric.properties.
 */
package stubs.gpu;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGpuGLUtils {

    /**
     * Ignores target, level, border, unlike GLUtils.
     */
    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        ShadowGpuGLES20.upload(bitmap);
    }

    @Implementation
    protected static void texSubImage2D(int target, int level, int xoffset, int yoffset, Bitmap bitmap) {
        ShadowGpuGLES20.upload(bitmap);
    }
}
