/*
 * Checks FilterLightPhoto under Robolectric: index 0 loads a packaged filter that renders bitmaps,
 * an index with no config throws, and the 0..100 progress maps onto the configured range.
 */
package com.belmevex.beautycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterLightPhotoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A 60x40 picture filled with red, so any pixel of a render that leaves colours alone reads
     * Color.RED.
     */
    static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void packagedFilterRendersABitmapThroughThePixelBuffer() throws Exception {
        FilterLightPhoto filter = FilterLightPhoto.getFilterByIndex(context, 0);
        assertTrue(filter instanceof OpenGLFreedomFilterLightPhoto);
        Bitmap src = picture();
        Bitmap result = filter.filterBitmap(context, src, true);
        assertNotSame(src, result);
        assertEquals(60, result.getWidth());
        assertEquals(40, result.getHeight());
        // Under the GLES20 shadow a draw shows the uploaded bitmap unchanged, so the centre pixel
        // keeps the source's red.
        assertEquals(Color.RED, result.getPixel(30, 20));
        // The last flag decides the alpha channel: true gives an opaque result, false keeps alpha.
        assertFalse(filter.filterBitmap(context, src, true, true).hasAlpha());
        assertTrue(filter.filterBitmap(context, src, true, false).hasAlpha());

        // The crop keeps the left half, 30x40 of the 60x40 source, and the quarter turn swaps the
        // sides to 40x30.
        Bitmap turned = filter.filterBitmap(context, src, 90, new RectF(0, 0, 0.5f, 1));
        assertNotSame(src, turned);
        assertEquals(40, turned.getWidth());
        assertEquals(30, turned.getHeight());
    }

    @Test
    public void indexWithoutAConfigThrows() {
        assertThrows(Exception.class, () -> FilterLightPhoto.getFilterByIndex(context, 99));
    }

    @Test
    public void progressMapsOntoTheConfiguredRange() throws Exception {
        // com_rcplatform_filter_config_0: start 20, end 80, default 50.
        FilterLightPhoto filter = FilterLightPhoto.getFilterByIndex(context, 0);
        assertEquals(50, filter.getFilterProgress());
        // The asserts fit real = (start + (end − start) × progress / 100) / 100: progress 25 gives
        // (20 + 60 × 0.25) / 100 = 0.35, and 0 and 100 give the ends 0.2 and 0.8.
        assertEquals(0.5f, filter.getRealProgress(), 1e-6f);
        filter.setFilterProgress(0);
        assertEquals(0.2f, filter.getRealProgress(), 1e-6f);
        filter.setFilterProgress(100);
        assertEquals(0.8f, filter.getRealProgress(), 1e-6f);
        filter.setFilterProgress(25);
        assertEquals(0.35f, filter.getRealProgress(), 1e-6f);
    }
}
