/*
 * Part of the GPU stand-in (no machine here has a GPU): shaders are not run. A draw shows the
 * texture bound on unit 0 unchanged, and glReadPixels gives that frame scaled to the read size,
 * rows bottom-up as GL does. Textures hold the bitmaps that ShadowGpuGLUtils uploads.
 * Registered in robolectric.properties.
 */
package stubs.gpu;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGpuGLES20 extends ShadowGLES20 {
    private static final Map<Integer, Bitmap> textures = new HashMap<>();
    private static final int[] boundTextures = new int[32];
    private static int activeUnit;
    private static Bitmap frame;

    @Resetter
    public static synchronized void reset() {
        textures.clear();
        activeUnit = 0;
        frame = null;
    }

    /** Keeps a copy of what is uploaded to the texture bound on the active unit. */
    static synchronized void upload(Bitmap bitmap) {
        textures.put(boundTextures[activeUnit], bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Implementation
    protected static synchronized void glActiveTexture(int texture) {
        activeUnit = texture - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static synchronized void glBindTexture(int target, int texture) {
        boundTextures[activeUnit] = texture;
    }

    @Implementation
    protected static synchronized void glDeleteTextures(int n, int[] ids, int offset) {
        for (int i = offset; i < offset + n; i++) {
            textures.remove(ids[i]);
        }
    }

    @Implementation
    protected static synchronized void glDrawArrays(int mode, int first, int count) {
        // Unlike GL, mode, count and shaders are ignored: the frame is the unit-0 texture.
        frame = textures.get(boundTextures[0]);
    }

    @Implementation
    protected static synchronized void glReadPixels(int x, int y, int width, int height, int format, int type,
                                                    Buffer pixels) {
        if (frame == null) {
            return;
        }
        // Unlike GL, x, y, format and type are ignored.
        Matrix bottomUp = new Matrix();
        bottomUp.setScale((float) width / frame.getWidth(), -(float) height / frame.getHeight());
        Bitmap read = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), bottomUp, true);
        read.copyPixelsToBuffer(pixels);
    }
}
