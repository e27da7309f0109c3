/*
 * Checks the project's blend and packaged GL filters under Robolectric with ShadowGpuGLES20 in
 * place of GL. The tests read private fields by reflection: the shadow's texture map, a filter's
 * frame textures and current texture, its transform matrix, and its border renderer. Each test
 * checks one rule about what a draw keeps, uses or frees.
 */
package com.belmevex.beautycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.gpu.ShadowGpuGLES20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;

/** The draw of the project's own GL filters, on the GPU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AbsOpenGLImageFilterLightPhotoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * init runs before any draw, the order RenderFilterInf sets, so each test's onDraw works on an
     * inited filter.
     */
    private static BlendFilterLightPhoto initedBlendFilter() {
        BlendFilterLightPhoto filter = new DoubleExposureFilterManagerLightPhoto.LightenBlendFilterLightPhoto();
        filter.init();
        return filter;
    }

    @Test
    public void blendTexturesAreReleasedWhenThePixelBufferIsDone() {
        // The shadow's map of live textures; comparing its size before and after shows whether
        // filterBitmap left any texture behind.
        Map<Integer, Bitmap> textures = getStaticField(ShadowGpuGLES20.class, "textures");
        int before = textures.size();
        OpenGLBlendFilterLightPhoto filter = new OpenGLBlendFilterLightPhoto(
                DoubleExposureFilterManagerLightPhoto.LightenBlendFilterLightPhoto.class);
        filter.setBlendBitmap(FilterLightPhotoTest.picture());
        // Every texture made for this call, the blend bitmap's included, is expected to be freed
        // by the time filterBitmap returns.
        filter.filterBitmap(context, FilterLightPhotoTest.picture(), true);
        assertEquals(before, textures.size());
    }

    @Test
    public void aShorterFrameSequenceStartsAgainFromItsFirstFrame() {
        BlendFilterLightPhoto filter = initedBlendFilter();
        Bitmap frame = FilterLightPhotoTest.picture();
        // After two draws of a three-frame sequence, a one-frame sequence replaces it. The next
        // draw must use that single frame rather than an index the shorter array lacks, so the
        // current blend texture must equal mTextureBlends[0].
        filter.setBlendBitmap(new Bitmap[]{frame, frame, frame}, 0);
        filter.onDraw(1);
        filter.onDraw(1);
        filter.setBlendBitmap(new Bitmap[]{frame}, 0);
        filter.onDraw(1);
        int[] frames = getField(filter, "mTextureBlends");
        assertEquals(frames[0], (int) getField(filter, "mTextureBlend"));
    }

    @Test
    public void aBuiltTransformIsKeptThroughTheDraw() {
        BlendFilterLightPhoto filter = initedBlendFilter();
        // The matrix is built from a 90 degree rotation before the draw. The draw must neither
        // rebuild nor reset it, so mMatrixFrame must still equal a 90 degree turn about the
        // negative z axis, within 1e-6 per entry.
        filter.setRotation(90);
        filter.buildTranslateMatrix();
        filter.onDraw(1);
        float[] expected = new float[16];
        Matrix.setRotateM(expected, 0, 90, 0, 0, -1);
        assertArrayEquals(expected, getField(filter, "mMatrixFrame"), 1e-6f);
    }

    @Test
    public void anEnabledBorderIsDrawnFromItsVertices() throws Exception {
        // Packaged filter 0 is cast to OpenGLFilterLightPhoto for setBorder. The border is set
        // before getRenderFilter is called, the order this test relies on.
        OpenGLFilterLightPhoto packaged = (OpenGLFilterLightPhoto) FilterLightPhoto.getFilterByIndex(context, 0);
        float[] border = {-1, -1, 1, 1};
        packaged.setBorder(border);
        RenderFilterInf filter = packaged.getRenderFilter(context);
        List<float[]> drawn = new ArrayList<>();
        // Before init, the border renderer is replaced by reflection with one that only records
        // the vertex buffer it is handed and ignores the texture id and coordinates.
        setField(filter, "mBorderRender", new BorderFilterLightPhoto() {
            @Override
            public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
                float[] vertices = new float[vertexBuffer.capacity()];
                // Rewinds so get reads from the start, whatever position the drawing code left.
                vertexBuffer.position(0);
                vertexBuffer.get(vertices);
                drawn.add(vertices);
            }
        });
        filter.init();
        filter.onDraw(1);
        assertEquals(1, drawn.size());
        // Exactly one border draw is expected, with vertices equal to the given array and zero
        // tolerance.
        assertArrayEquals(border, drawn.get(0), 0f);
    }
}
