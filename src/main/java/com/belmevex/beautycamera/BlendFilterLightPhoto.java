/*
 * Draws the input texture together with a second "blend" texture through a caller-supplied
 * fragment shader, which samples them as inputImageTexture and inputImageTexture2. The second
 * texture comes from one bitmap, from a timed sequence of bitmaps that onPreDrawArray cycles
 * through, or from a texture id given directly. Its coordinates are rebuilt from the device
 * orientation and a crop rectangle, which mirroring and the optional fit-to-texture crop adjust.
 * Bitmap uploads are queued to run on the GL thread at the next draw. setSwap exchanges which
 * texture goes to which sampler for each draw.
 */
package com.belmevex.beautycamera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BlendFilterLightPhoto extends AbsOpenGLImageFilterLightPhoto {
    /**
     * Passes position through unchanged and declares neither uMVPMatrix nor uSTMatrix, so the base
     * class's frame transform does not move this filter's output.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";


    private int muInputImageTexture2Handle;
    private int maInputTextureCoordinate2Handle;
    /**
     * -1 means no blend texture yet; onDraw's swap checks for it.
     */
    private int mTextureBlend;
    private FloatBuffer mInputTextureCoordinate2Buffer;
    /**
     * Size of the last single bitmap, read by cropBitmap2FitTexture.
     */
    private float mBitmapWidth, mBitmapHeight;
    private int mTextureWidth, mTextureHeight;
    private long mSpaceTime;
    private long mLastRefreshTime;
    private int mOrientation;
    private int[] mTextureBlends;
    private int mCurrentBitmapIndex;
    private boolean isCropBlend = false;
    /**
     * Normalized crop of the second texture, where (0,0,1,1) is the whole image.
     */
    RectF mCropRectF = new RectF(0, 0, 1, 1);
    private boolean mIsNeedCropToFit = false;
    private boolean mIsSwapped = false;

    public BlendFilterLightPhoto(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
        mTextureBlend = -1;
        // mOrientation is still 0 here, so the first coordinates are for an unrotated, uncropped
        // image.
        float[] TEXTURE_NO_ROTATION = TextureRotationUtil.getImageCoordinateRotation(mOrientation, mCropRectF);
        ByteBuffer bBuffer = ByteBuffer.allocateDirect(TEXTURE_NO_ROTATION.length * 4);
        bBuffer.order(ByteOrder.nativeOrder());
        mInputTextureCoordinate2Buffer = bBuffer.asFloatBuffer();
        mInputTextureCoordinate2Buffer.put(TEXTURE_NO_ROTATION);
        mInputTextureCoordinate2Buffer.position(0);
    }

    @SuppressLint("NewApi")
    public void onInited() {
        maInputTextureCoordinate2Handle = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        muInputImageTexture2Handle = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2"); // This does assume a name of "inputImageTexture2" for second input texture in the fragment shader
    }

    /**
     * The size is recorded at once, but the upload waits for the next draw; the current id is
     * passed to loadTexture and the returned id is kept.
     */
    public void setBlendBitmap(final Bitmap bitmap) {
        mBitmapWidth = bitmap.getWidth();
        mBitmapHeight = bitmap.getHeight();
        addTaskRunOnDraw(new Runnable() {
            @Override
            public void run() {
                mTextureBlend = OpenGLUtils.loadTexture(bitmap, mTextureBlend);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // Queued, so the textures are deleted at the end of the next onDraw on the GL thread: the
        // sequence if one exists, otherwise the single blend texture.
        addTaskRunAfterDraw(new DeleteBlendTextureTask());
    }

    class DeleteBlendTextureTask implements Runnable {

        @Override
        public void run() {
            if (mTextureBlends != null && mTextureBlends.length > 0) {
                OpenGLUtils.deleteTexture(mTextureBlends);
            } else {
                OpenGLUtils.deleteTexture(mTextureBlend);
            }
        }
    }

    /**
     * The interval applies at once, while the textures only exist after the next draw runs this
     * task. Each bitmap gets a new texture, since -1 is passed, and the previous sequence's textures
     * are deleted.
     */
    public void setBlendBitmap(final Bitmap[] bitmaps, long spaceTime) {
        addTaskRunOnDraw(new Runnable() {
                             @Override
                             public void run() {
                                 if (mTextureBlends != null) {
                                     OpenGLUtils.deleteTexture(mTextureBlends);
                                 }
                                 // The new sequence starts again from its first frame.
                                 mCurrentBitmapIndex = 0;
                                 mLastRefreshTime = 0;
                                 mTextureBlends = new int[bitmaps.length];
                                 for (int i = 0; i < mTextureBlends.length; i++) {
                                     mTextureBlends[i] = OpenGLUtils.loadTexture(bitmaps[i], -1);
                                 }
                             }
                         }
        );
        mSpaceTime = spaceTime;
    }


    /**
     * Center-crops the bitmap to the texture's aspect. For a 1000x500 texture and a 500x500
     * bitmap, scale = max(2, 1) = 2, widthOffset = 0 and heightOffset = (1000 − 500) / 1000 / 2 =
     * 0.25, giving the crop (0, 0.25, 1, 0.75).
     */
    private void cropBitmap2FitTexture() {
        float scaleTimes = Math.max(mTextureWidth / mBitmapWidth, mTextureHeight / mBitmapHeight);
        float widthOffset = (mBitmapWidth * scaleTimes - mTextureWidth) / (scaleTimes * mBitmapWidth) / 2.0f;

        float heightOffset = (mBitmapHeight * scaleTimes - mTextureHeight) / (scaleTimes * mBitmapHeight) / 2.0f;
        mCropRectF.set(widthOffset, heightOffset, 1 - widthOffset, 1 - heightOffset);
        setInputTextureCoordinate2();
    }

    @Override
    public void onTextureSizeChange(int textureWidth, int textureHeight) {
        super.onTextureSizeChange(textureWidth, textureHeight);
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        if (mIsNeedCropToFit) {
            cropBitmap2FitTexture();
        }
    }

    @Override
    public void setMirrorVertical(boolean isMirror) {
        super.setMirrorVertical(isMirror);
        // Swapping top and bottom flips the second texture's coordinates vertically, keeping the
        // crop's edges.
        float low = Math.min(mCropRectF.top, mCropRectF.bottom), high = Math.max(mCropRectF.top, mCropRectF.bottom);
        if (isMirror) {
            mCropRectF.top = high;
            mCropRectF.bottom = low;
        } else {
            mCropRectF.top = low;
            mCropRectF.bottom = high;
        }
        setInputTextureCoordinate2();
    }

    @Override
    public void setDeviceOrientation(int degree) {
        super.setDeviceOrientation(degree);
        mOrientation = degree;
        setInputTextureCoordinate2();
    }

    private void setInputTextureCoordinate2() {
        float[] texturePoints = TextureRotationUtil.getImageCoordinateRotation(mOrientation, mCropRectF);
        mInputTextureCoordinate2Buffer.clear();
        mInputTextureCoordinate2Buffer.put(texturePoints);
        mInputTextureCoordinate2Buffer.position(0);
    }

    @Override
    public void setTextureAngle(int textureAngle) {

    }

    @Override
    @SuppressLint("NewApi")
    public void onPreDrawArray() {
        long curTime = System.currentTimeMillis();
        // With three textures and mSpaceTime 100 ms, textures 0, 1, 2, 0… are chosen at least 100
        // ms apart. Because loading resets mLastRefreshTime to 0, the first draw switches at once.
        // Without a sequence, mTextureBlend keeps whatever was set.
        if (mTextureBlends != null && curTime - mLastRefreshTime >= mSpaceTime) {
            mTextureBlend = mTextureBlends[mCurrentBitmapIndex++];
            if (mCurrentBitmapIndex >= mTextureBlends.length) {
                mCurrentBitmapIndex = 0;
            }
            mLastRefreshTime = curTime;
        }
        // Unit 2 holds the blend texture, leaving unit 0 to the main texture the base onDraw
        // bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureBlend);
        GLES20.glUniform1i(muInputImageTexture2Handle, 2);
        // A stride of 8 bytes is two 4-byte floats, the same as tightly packed 2-component
        // coordinates.
        GLES20.glVertexAttribPointer(maInputTextureCoordinate2Handle, 2, GLES20.GL_FLOAT, false, 8, mInputTextureCoordinate2Buffer);
        GLES20.glEnableVertexAttribArray(maInputTextureCoordinate2Handle);
    }








    public void setBlendTexture(int texture) {
        mTextureBlend = texture;
    }

    public void setNeedCropToFit(boolean isNeed) {
        mIsNeedCropToFit = isNeed;
    }

    public void setSwap(boolean isSwap) {
        mIsSwapped = isSwap;
    }

    @Override
    public void onDraw(int textureid) {
        super.onDraw(textureid);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // With swap on, blend texture 7 and input 3, the draw binds 3 as inputImageTexture2 and 7
        // as inputImageTexture; afterwards mTextureBlend is set back to 7, so the swap lasts only
        // for this draw.
        boolean isSetSwap = mIsSwapped && mTextureBlend != -1;
        if (isSetSwap) {
            int temp = mTextureBlend;
            mTextureBlend = textureId;
            textureId = temp;
        }
        super.onDraw(textureId, vertexBuffer, textureBuffer);
        if (isSetSwap) {
            mTextureBlend = textureId;
        }
    }
}
