/*
 * Base for photo filters: a static factory builds an OpenGL-backed filter for an index and feeds
 * it JSON config text read from a raw resource, which is cached per index for the life of the
 * process. setConfig reads an optional progressConfig range and default before handing the whole
 * object to the subclass hook onConfig, so subclasses run after the progress fields are set. The
 * progress setter maps a 0 to 100 slider value onto that configured range, and the abstract
 * filterBitmap variants do the actual rendering.
 */
package com.belmevex.beautycamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FilterLightPhoto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Process-wide cache of config text keyed by filter index; getConfig fills it on first load so
     * later lookups skip the resource read.
     */
    private static SparseArray<String> mCachedConfigs = new SparseArray<String>();
    private int filterIndex;
    /**
     * filterProgress is the slider value on a 0 to 100 scale, realProgress the value mapped into
     * the configured start to end range.
     */
    private int filterProgress = 100;
    private int realProgress = 100;
    private int progressStartValue = 0;
    private int progressEndValue = 100;

    private FilterOptionsLightPhoto mOpts;

    public FilterLightPhoto(int filterIndex) {
        this(filterIndex, null);
    }

    public FilterLightPhoto(int filterIndex, FilterOptionsLightPhoto opts) {
        super();
        this.filterIndex = filterIndex;
        this.mOpts = opts;
    }

    public static FilterLightPhoto getFilterByIndex(Context context, int filterIndex)
            throws Resources.NotFoundException, Exception {
        return getFilter(context, filterIndex, null);
    }

    public static FilterLightPhoto getFilterByIndex(Context context, int filterIndex, FilterOptionsLightPhoto opts)
            throws Resources.NotFoundException, Exception {
        return getFilter(context, filterIndex, opts);
    }

    /**
     * Always creates the freedom filter with isDownload false, so its shader and texture paths
     * resolve as packaged resources, then configures it from the cached or freshly loaded config.
     */
    private static FilterLightPhoto getFilter(Context context, int filterIndex, FilterOptionsLightPhoto opts)
            throws Resources.NotFoundException, Exception {
        Log.e("FILTER", "START INIT FILTER " + filterIndex);
        OpenGLFreedomFilterLightPhoto filter = new OpenGLFreedomFilterLightPhoto(filterIndex, false, opts);
        filter.setConfig(context, getConfig(context, filterIndex));
        Log.e("FILTER", "INIT FILTER OVER " + filterIndex);
        return filter;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public abstract boolean isLomoEnable();

    public abstract void setLomo(boolean isOpened);

	public abstract boolean isFilterProgressAble();

    /**
     * Keeps the slider value as given and stores its mapped, rounded counterpart; with a range of
     * 20 to 80, a value of 50 gives realProgress 50 and a value of 25 gives 35.
     */
    public void setFilterProgress(int filterProgress) {
        this.realProgress = Math.round(calculateProgress(filterProgress));
        this.filterProgress = filterProgress;
    }

    /**
     * Linear interpolation between the configured ends, e.g. start 0, end 60 and value 50 give
     * 30.0.
     */
    private float calculateProgress(int value) {
        return progressStartValue + (progressEndValue - progressStartValue) * ((float) value / 100);
    }

    public int getFilterProgress() {
        return this.filterProgress;
    }

    public float getRealProgress() {
        return realProgress;
    }

    public abstract Bitmap filterBitmap(Context context, Bitmap src, boolean createNewBitmap);

    public abstract Bitmap filterBitmap(Context context, Bitmap src, boolean createNewBitmap, boolean opaque);

    public abstract Bitmap filterBitmap(Context context, Bitmap src, float rotate, RectF crop);

    public abstract Bitmap filterBitmap(Context context, Bitmap src, float rotate, float textureAngle, RectF crop);

    /**
     * Looks up a string resource by a name built from the index; if no such name exists,
     * getIdentifier yields 0 and getString throws Resources.NotFoundException.
     */
    public static String getFilterInitParams(Context context, int filterIndex) {
        return context.getString(
                context.getResources().getIdentifier("com_rcplatform_filter_init_params_" + filterIndex, "string",
                        context.getPackageName()));
    }

    protected abstract void onConfig(Context context, JSONObject json) throws JSONException;

    /**
     * The default is taken as a real value and turned back into a slider position: start 20, end
     * 80 and default 50 give (30 / 60) * 100 = 50.
     */
    public void setConfig(Context context, String config) throws JSONException {
        JSONObject json = new JSONObject(config);
        if(json.has("progressConfig")){
            JSONObject progressJson = json.getJSONObject("progressConfig");
            if(progressJson != null){
                int startProgressValue = progressJson.optInt("startProgress", 0);
                int endProgressValue = progressJson.optInt("endProgress", 100);
                int defaultProgressValue = progressJson.optInt("defaultProgress", 100);
                this.progressStartValue = startProgressValue;
                this.progressEndValue = endProgressValue;
                this.realProgress = defaultProgressValue;
                this.filterProgress = (int) ((float) (defaultProgressValue - startProgressValue) / (endProgressValue - startProgressValue) * 100);
            }
        }
        onConfig(context, json);
    }

    /**
     * Returns the cached text when it is non-empty; otherwise resolves a raw resource named from
     * the index, and when none exists returns the cache lookup result without storing anything, so
     * only resolved resources are cached.
     */
    public static final String getConfig(Context context, int filterIndex) throws Resources.NotFoundException,
            Exception {
        String config = mCachedConfigs.get(filterIndex);
        if (!TextUtils.isEmpty(config)) {
            return config;
        }

        int resId = context.getResources().getIdentifier("com_rcplatform_filter_config_" + filterIndex,
                "raw", context.getPackageName());

        String configSource = null;
        if (resId != 0)
            configSource = OpenGLUtils.loadRawSource(context, resId);
        else {
        	return config;
        }
        mCachedConfigs.put(filterIndex, configSource);
        return configSource;
    }

}
