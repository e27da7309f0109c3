/*
 * Static helpers for GL work. Program building and texture loading go to GPUImage's OpenGlUtils,
 * deletion goes straight to GLES20, and a raw resource is read whole into a string. The GL calls
 * need a current GL context on the calling thread.
 */
package com.belmevex.beautycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class OpenGLUtils {
    public static int buildProgram(String vertexSource, String fragmentSource) {
        return OpenGlUtils.loadProgram(vertexSource, fragmentSource);
    }

    /**
     * Uploads the bitmap into usedTextureId, or into a new texture when it is -1,
     * and returns the texture id. The bitmap is left for the caller.
     */
    public static int loadTexture(Bitmap bitmap, int usedTextureId) {
        return OpenGlUtils.loadTexture(bitmap, usedTextureId, false);
    }

    public static void deleteTexture(int texture) {
        // -1 marks a texture never loaded, so it is skipped rather than passed to
        // glDeleteTextures.
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    public static void deleteTexture(int[] textures) {
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    public static String loadRawSource(Context context, int resId) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream source = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1. Only the count read each time is
            // written, so a short last chunk adds no stale bytes from the buffer.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                source.write(buffer, 0, read);
            }
            // Decodes all the collected bytes at once, so a multibyte UTF-8 character split across
            // two chunks still decodes whole.
            return source.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
