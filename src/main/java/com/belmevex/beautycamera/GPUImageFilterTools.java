/*
 * Turns one slider percentage into a filter setting. A FilterAdjuster keeps the filter it was
 * built with. On each adjust call it picks the first matching filter type and sets that type's one
 * parameter. range maps the percentage linearly as start plus span times percentage over 100.
 */
package com.belmevex.beautycamera;

import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class GPUImageFilterTools {

    /**
     * Maps a 0..100 percentage linearly onto the parameter of the filter it was made for; each
     * range holds the filter's default. Values outside 0..100 extrapolate. Filters without a
     * parameter here are left as they are.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * The checks run in order and stop at the first match, so a filter that is an instance of
         * two listed types gets only the earlier branch. At 50 each range gives its midpoint, e.g.
         * contrast 1.0.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageLevelsFilter) {
                ((GPUImageLevelsFilter) filter).setMin(0.0f, range(percentage, 0.0f, 1.0f), 1.0f);
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000.0f, 8000.0f));
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                // Warmer midtones above 0, cooler below: red and blue move apart.
                float shift = range(percentage, 0.0f, 1.0f);
                ((GPUImageColorBalanceFilter) filter).setMidtones(new float[]{shift, 0.0f, -shift});
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) filter).setShadows(range(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Example: 50 over 2000..8000 gives 6000 * 50 / 100 + 2000 = 5000, while 0 gives the start
         * and 100 the end. The division is in float, so fractions survive, e.g. 25 over -4..4
         * gives 8 * 25 / 100 - 4 = -2.
         */
        private float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
