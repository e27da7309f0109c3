/*
 * Base class for full-screen GLES 2.0 filters that render a given texture onto a quad. The
 * constructor fills direct buffers with a four-vertex quad and its texture coordinates, and this
 * needs no GL context. init must run where a GL context is current: it builds the program and
 * looks up the attribute and uniform names the shaders here share. onDraw then uses that program
 * for each frame. Uniform setters do not call GL directly; they queue tasks that onDraw runs right
 * after glUseProgram, so values can be set from any thread and take effect at the next frame.
 * Subclasses bind their own inputs in onInited, which runs once the program exists, and
 * onPreDrawArray, which runs just before the draw. A separate BorderFilterLightPhoto program can
 * draw white lines over the result.
 */
package com.belmevex.beautycamera;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

@SuppressLint("WrongCall")
public abstract class AbsOpenGLImageFilterLightPhoto implements RenderFilterInf {
    public static final String TAG = "OPGL2.0_TAG";
    /**
     * Private copy of the library's unrotated texture coordinates, so nothing done to this array
     * reaches the library's static one.
     */
    private final float[] TEXTURE_COORDINATE = Arrays.copyOf(
            jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_NO_ROTATION,
            jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_NO_ROTATION.length);

    /**
     * Clip-space corners of a full-screen quad in triangle-strip order (bottom-left, bottom-right,
     * top-left, top-right), matching the four vertices onDraw draws.
     */
    private final float[] VERTEX = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f};
    /**
     * Position goes through uMVPMatrix and texture coordinates through uSTMatrix; a shader passed
     * to the constructor needs these same attribute and uniform names for init's lookups to find
     * them.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix* position;\n" +
            "    textureCoordinate =(uSTMatrix*inputTextureCoordinate).xy;\n" +
            "}";
    public static final String BORDER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            " \n" +
            "uniform mat4 uMVPMatrix;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix* position;\n" +
            "}";
    public static final String BORDER_FRAGMENT_SHADER = "" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = vec4(1.0,1.0,1.0,1.0);\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";
    private String mVertexShader, mFragmentShader;

    private boolean isInited = false;

    /**
     * Owned by this filter: init and destroy create and delete its program along with this one's.
     */
    private BorderFilterLightPhoto mBorderRender = new BorderFilterLightPhoto();

    /**
     * Border vertices built by setBorder; onDraw reads them only while mIsBorderEnable is set.
     */
    private FloatBuffer mBorderBuffer;
    private boolean mIsBorderEnable;

    private int mProgram;

    private int mInputTextureCoordinateLocation;

    private int mPositionLocation;

    private FloatBuffer mVertexBuffer;

    private FloatBuffer mTextureCoordinateBuffer;

    private int mInputTextureLocation;

    /**
     * Sent as uMVPMatrix on every draw; identity until buildTranslateMatrix changes it.
     */
    private float[] mMatrixFrame = new float[16];

    private int mPositionMatrixLocation, mTextureMatrixLocation;

    private float[] mMatrixTexture = new float[16];

    private List<TextureMapping> mTextureMappings = new ArrayList<>();

    private int mSourceTexture = -1;

    /**
     * Runs on the GL thread at the very end of onDraw; each queue is also its own lock, so
     * producers on other threads and the draw never touch it at once.
     */
    private Queue<Runnable> mTaskRunAfterDraw = new LinkedList<>();
    /**
     * Drained right after glUseProgram in onDraw, so the uniform calls the setters queue apply to
     * this program.
     */
    private Queue<Runnable> mTaskRunOnDraw = new LinkedList<>();


    /**
     * 旋转角度，单位°
     */
    private float mRotation;

    /**
     * 在x轴、y轴、z轴上的平移量
     */
    private float mTranslateX, mTranslateY, mTranslateZ;

    private float mRotationAxisX, mRotationAxisY, mRotationAxisZ;

    public float getRotation() {
        return mRotation;
    }

    public AbsOpenGLImageFilterLightPhoto(String vertexShader, String fragmentShader) {
        super();
        mVertexShader = vertexShader;
        this.mFragmentShader = fragmentShader;
        initBuffers(VERTEX, TEXTURE_COORDINATE);
        Matrix.setIdentityM(mMatrixFrame, 0);
    }

    /**
     * 设置顶点和纹理坐标
     */
    private void initBuffers(float[] vertexData, float[] textureData) {
        // Each put leaves the buffer's position at its end; onDraw rewinds to 0 before handing a
        // buffer to GL.
        if (mVertexBuffer != null) {
            mVertexBuffer.clear();
        }
        mVertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexBuffer.put(vertexData).position();
        if (mTextureCoordinateBuffer != null) {
            mTextureCoordinateBuffer.clear();
        }
        mTextureCoordinateBuffer = ByteBuffer.allocateDirect(textureData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureCoordinateBuffer.put(textureData).position();
    }


    @Override
    public void init() {
        // The attribute and uniform lookups below return -1 for any name the built shaders do not
        // declare.
        mProgram = OpenGLUtils.buildProgram(mVertexShader, mFragmentShader);

        mInputTextureCoordinateLocation = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        mPositionLocation = GLES20.glGetAttribLocation(mProgram, "position");
        mInputTextureLocation = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
        mPositionMatrixLocation = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");

        // onInited runs after the shared locations are set, so a subclass can look up its extra
        // names through getProgram(); isInited becomes true only afterwards.
        onInited();
        isInited = true;

        initBorderProgram();
    }

    private void initBorderProgram() {
        mBorderRender.init();
    }

    @Override
    public int getSourceTexture() {
        return mSourceTexture;
    }

    @Override
    public void setSourceTexture(int texture) {
        this.mSourceTexture = texture;
    }

    /**
     * Draws textureId from texture unit 0 as a four-vertex strip, so each buffer must hold at
     * least four 2-float vertices. Queued tasks run after glUseProgram, and onPreDrawArray runs
     * after the shared inputs are bound, so a subclass can add its own inputs without them being
     * overwritten.
     */
    @Override
    public void onDraw(final int textureId, final FloatBuffer vertexBuffer,
                       final FloatBuffer textureBuffer) {

        GLES20.glUseProgram(mProgram);
        synchronized (mTaskRunOnDraw) {
            while (!mTaskRunOnDraw.isEmpty()) {
                mTaskRunOnDraw.poll().run();
            }
        }

        // GL reads client-side arrays starting at the buffer's current position, so each buffer is
        // rewound first.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(mPositionLocation, 2, GLES20.GL_FLOAT, false, 0,
                vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mInputTextureCoordinateLocation, 2, GLES20.GL_FLOAT, false,
                0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mInputTextureCoordinateLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mInputTextureLocation, 0);
        // The frame matrix keeps what buildTranslateMatrix made; the texture matrix is reset to
        // identity on every draw.
        GLES20.glUniformMatrix4fv(mPositionMatrixLocation, 1, false, mMatrixFrame, 0);
        Matrix.setIdentityM(mMatrixTexture, 0);
        GLES20.glUniformMatrix4fv(mTextureMatrixLocation, 1, false, mMatrixTexture, 0);
        onPreDrawArray();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mInputTextureCoordinateLocation);
        // The border uses its own program and vertex data after the quad's attributes are
        // disabled; it does not read the textureBuffer passed to it.
        if (mIsBorderEnable) {
            mBorderRender.onDraw(textureId, mBorderBuffer, textureBuffer);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // After-draw tasks run only once the frame's draw calls have been issued.
        synchronized (mTaskRunAfterDraw) {
            while (!mTaskRunAfterDraw.isEmpty()) {
                mTaskRunAfterDraw.poll().run();
            }
        }
    }

    public int getProgram() {
        return mProgram;
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(mProgram);
        mBorderRender.destroy();
        // Deletes this program and the border program; textures are not released here.
        Log.e("destroy", "abs filter destroied");
    }

    public abstract void onPreDrawArray();

    public abstract void onInited();

    public void onTextureSizeChange(int textureWidth, int textureHeight) {
    }

    public void onViewChange(int width, int height) {

    }

    /**
     * Can be called from any thread; the runnable runs on the GL thread during the next onDraw, in
     * the order added.
     */
    public void addTaskRunOnDraw(final Runnable runnable) {
        synchronized (mTaskRunOnDraw) {
            mTaskRunOnDraw.add(runnable);
        }
    }

    public void addTaskRunAfterDraw(final Runnable runnable) {
        synchronized (mTaskRunAfterDraw) {
            mTaskRunAfterDraw.add(runnable);
        }
    }


    @Override
    public boolean isInited() {
        return isInited;
    }

    /**
     * Only queues the call; the uniform changes at the next onDraw, after this program is in use.
     */
    public void setFloat(final int location, final float floatValue) {
        addTaskRunOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    /**
     * The array is wrapped when the task runs, so its contents at draw time are what GL receives,
     * not its contents when queued.
     */
    protected void setFloatVec2(final int location, final float[] arrayValue) {
        addTaskRunOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        addTaskRunOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        addTaskRunOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatArray(final int location, final float[] arrayValue) {
        addTaskRunOnDraw(new Runnable() {

            @Override
            public void run() {
                // Sends arrayValue.length elements, starting at location, to a float-array
                // uniform.
                GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer
                        .wrap(arrayValue));
            }
        });
    }

    protected void setPoint(final int location, final PointF point) {
        addTaskRunOnDraw(new Runnable() {

            @Override
            public void run() {
                // point.x and point.y are read at draw time, so changes made to the PointF before
                // the next draw are what get sent.
                float[] vec2 = new float[2];
                vec2[0] = point.x;
                vec2[1] = point.y;
                GLES20.glUniform2fv(location, 1, vec2, 0);
            }
        });
    }

    protected void setUniformMatrix3f(final int location, final float[] matrix) {
        addTaskRunOnDraw(new Runnable() {

            @Override
            public void run() {
                GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
            }
        });
    }

    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        addTaskRunOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    /**
     * Uses the constructor's full-screen quad and unrotated texture coordinates.
     */
    @Override
    public void onDraw(int textureid) {
        onDraw(textureid, mVertexBuffer, mTextureCoordinateBuffer);
    }

    public void addVertexAndTextureCoordinate(TextureMapping mapping) {
        mTextureMappings.add(mapping);
    }

    private void swapArrayIndexValue(float[] data, int src, int dest) {
        float temp;
        temp = data[src];
        data[src] = data[dest];
        data[dest] = temp;
    }

    @Override
    public void addVertexAndTextureCoordinate(Collection<TextureMapping> mappings) {
        mTextureMappings.addAll(mappings);
    }

    @Override
    public void setMirrorVertical(boolean isMirror) {

    }

    public void setTranslate(float x, float y, float z) {
        mTranslateX = x;
        mTranslateY = y;
        mTranslateZ = z;
    }

    /**
     * Linear map from a percentage: with start 0 and end 2, 50 gives 1.0, 0 gives start and 100
     * gives end; values outside 0–100 extend past the ends.
     */
    protected float range(int percentage, float start, float end) {
        return (end - start) * percentage / 100.0f + start;
    }

    public void setLomo(boolean lomo) {
    }

    private float[] mCustomMatrix;

    /**
     * mMatrixFrame is multiplied on the right by T·R, so calls compound rather than reset: two
     * calls with x translation 0.5 and no rotation shift by 1.0 in total. A matrix from
     * setTransformMatrix replaces the frame instead, as a clone, so later edits to the caller's
     * array do not reach it.
     */
    public void buildTranslateMatrix() {

        if (mCustomMatrix != null) {
            mMatrixFrame = mCustomMatrix.clone();
            return;
        }
        //先旋转后平移
        float[] translateMatrix = new float[16];
        Matrix.setIdentityM(translateMatrix, 0);
        Matrix.translateM(translateMatrix, 0, mTranslateX, mTranslateY, mTranslateZ);
        float[] rotateMatrix = new float[16];
        // The axis is negative z, so a positive mRotation turns the quad the opposite way to a
        // rotation about +z.
        Matrix.setRotateM(rotateMatrix, 0, mRotation, 0, 0, -1);
        // The left operand is passed as a clone because multiplyMM's result is undefined when it
        // overlaps an input.
        Matrix.multiplyMM(translateMatrix, 0, translateMatrix.clone(), 0, rotateMatrix, 0);
        Matrix.multiplyMM(mMatrixFrame, 0, mMatrixFrame.clone(), 0, translateMatrix, 0);
    }

    /**
     * Stored as given; it takes effect only at the next buildTranslateMatrix call, which copies
     * it.
     */
    public void setTransformMatrix(float[] matrix) {
        mCustomMatrix = matrix;
    }

    protected int getPositionHandle() {
        return mPositionLocation;
    }

    @Override
    public void setSpecIntensity(float intensity) {

    }


    /**
     * Each float pair is one clip-space vertex and the border is drawn as GL_LINES, so every two
     * vertices make one segment: 8 floats give 4 vertices and 2 segments. The buffer is rebuilt on
     * every call.
     */
    @Override
    public void setBorder(float[] data) {
        //每两个浮点数为一个顶点
        mBorderRender.setVertexCount(data.length / 2);
        mBorderBuffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mBorderBuffer.put(data).position();
    }

    @Override
    public void setBorderEnable(boolean enable) {
        mIsBorderEnable = enable;
    }

    protected void clearTextureMappings() {
        mTextureMappings.clear();
    }

    @Override
    public void setDeviceOrientation(int orientation) {

    }
}
