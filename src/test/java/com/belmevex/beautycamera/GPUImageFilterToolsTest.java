/*
 * Checks that GPUImageFilterTools.FilterAdjuster turns a percentage into each supported filter's
 * parameter by a linear map, read back from the filter's private fields, and that filters it has
 * no parameter for are left as they were.
 */
package com.belmevex.beautycamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterToolsTest {

    /**
     * Wraps the filter in a FilterAdjuster, applies the percentage and hands back the same filter
     * so its fields can be read.
     */
    private static <T extends GPUImageFilter> T adjusted(T filter, int percentage) {
        new GPUImageFilterTools.FilterAdjuster(filter).adjust(percentage);
        return filter;
    }

    private static float parameter(GPUImageFilter filter, int percentage, String field) {
        // getField reads the private field by reflection; the cast unboxes the Float it returns.
        return (float) getField(adjusted(filter, percentage), field);
    }

    @Test
    public void percentageMapsLinearlyOntoEachToolsParameterThroughItsDefault() {
        // The inputs as the screen sends them: contrast 30..70, levels 70..170, colour temperature -50..50.
        assertEquals(1.0f, parameter(new GPUImageContrastFilter(), 50, "mContrast"), 1e-5f);
        // Contrast spans 0..2: 30 gives 0.3 × 2 = 0.6 and 70 gives 1.4, with the default 1.0 at
        // 50.
        assertEquals(0.6f, parameter(new GPUImageContrastFilter(), 30, "mContrast"), 1e-5f);
        assertEquals(1.4f, parameter(new GPUImageContrastFilter(), 70, "mContrast"), 1e-5f);
        // Levels set the mid value to percentage / 100, checked on red (index 0) and blue (index
        // 2): 120 gives 1.2, 170 gives 1.7.
        assertEquals(1.2f, ((float[]) getField(adjusted(new GPUImageLevelsFilter(), 120), "mMid"))[0], 1e-5f);
        assertEquals(1.7f, ((float[]) getField(adjusted(new GPUImageLevelsFilter(), 170), "mMid"))[2], 1e-5f);
        assertArrayEquals(new float[]{0f, 0f, 0f},
                (float[]) getField(adjusted(new GPUImageColorBalanceFilter(), 0), "midtones"), 1e-5f);
        // Colour balance puts percentage / 100 on red and its negative on blue, green staying 0:
        // −50 gives {−0.5, 0, 0.5}.
        assertArrayEquals(new float[]{-0.5f, 0f, 0.5f},
                (float[]) getField(adjusted(new GPUImageColorBalanceFilter(), -50), "midtones"), 1e-5f);
        // Saturation spans 0..2, with the default 1.0 at 50.
        assertEquals(1.0f, parameter(new GPUImageSaturationFilter(), 50, "mSaturation"), 1e-5f);
        assertEquals(2.0f, parameter(new GPUImageSaturationFilter(), 100, "mSaturation"), 1e-5f);
        // Sharpness spans −4..4: 0 gives −4 and 50 the default 0.
        assertEquals(0.0f, parameter(new GPUImageSharpenFilter(), 50, "mSharpness"), 1e-5f);
        assertEquals(-4.0f, parameter(new GPUImageSharpenFilter(), 0, "mSharpness"), 1e-5f);
        // Temperature spans 2000..8000: 2000 + 6000 × 0.5 = 5000 at 50 and 8000 at 100.
        assertEquals(5000f, parameter(new GPUImageWhiteBalanceFilter(), 50, "mTemperature"), 1e-2f);
        assertEquals(8000f, parameter(new GPUImageWhiteBalanceFilter(), 100, "mTemperature"), 1e-2f);
        // Shadows follow percentage / 100 while highlights stay at 1.0, so only the shadows move.
        assertEquals(0.0f, parameter(new GPUImageHighlightShadowFilter(), 0, "mShadows"), 1e-5f);
        assertEquals(0.75f, parameter(new GPUImageHighlightShadowFilter(), 75, "mShadows"), 1e-5f);
        assertEquals(1.0f, parameter(new GPUImageHighlightShadowFilter(), 75, "mHighlights"), 1e-5f);
    }

    @Test
    public void filtersWithoutAParameterAreLeftAlone() {
        // The tone curve has no percentage parameter: its composite curve keeps its three default
        // control points.
        GPUImageToneCurveFilter curve = adjusted(new GPUImageToneCurveFilter(), 80);
        assertEquals(3, ((Object[]) getField(curve, "mRgbCompositeControlPoints")).length);
        // A plain GPUImageFilter must pass through adjust without throwing; no assert follows.
        adjusted(new GPUImageFilter(), 80);
    }
}
