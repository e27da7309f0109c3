/*
 * Bridges config-driven filters to offscreen OpenGL rendering. onConfig records vertex and
 * fragment shader resource names; subclasses turn these into a RenderFilterInf through
 * getOpenGLFilter, and getRenderFilter then applies the strength, texture mappings and border.
 * doFilter sizes a PixelBuffer from the crop and rotation, renders the source through
 * RCEGLFilterRender, reads back a bitmap, and then destroys the renderer and buffer. The
 * filterBitmap variants wrap this and return the source bitmap when rendering fails.
 */
package com.belmevex.beautycamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OpenGLFilterLightPhoto extends FilterLightPhoto {
    private static final long serialVersionUID = 1L;
    
    /**
     * Static cache of shader source shared by all instances.
     */
    protected static Map<String, String> mShaderSourceCache = new HashMap<String, String>();
    private String mFragmentShaderSourcePath;

    private boolean isDownload;

    private String fragmentShaderPath;
    private String vertexShaderPath;
    
    /**
     * Extra vertex and texture coordinate mappings passed to every render filter built from this
     * object.
     */
    private List<TextureMapping> mMappings = new ArrayList<TextureMapping>();
    
    /**
     * When set, enables the border on each render filter built.
     */
    private float[] mBorder;
    
    private FilterOptionsLightPhoto mOpts;
    
    public void setBorder(float[] border){
    	this.mBorder = border;
    }

    public OpenGLFilterLightPhoto(int filterIndex, boolean isDownload) {
        this(filterIndex, isDownload, null);
    }

    public OpenGLFilterLightPhoto(int filterIndex, boolean isDownload, FilterOptionsLightPhoto opts) {
        super(filterIndex, opts);
        this.isDownload = isDownload;
        mOpts = opts;
    }

    /**
     * Builds a new render filter on every call; the strength passed is the real progress divided
     * by 100, so 75 becomes 0.75.
     */
    public RenderFilterInf getRenderFilter(Context context) throws Exception {
        RenderFilterInf filter = getOpenGLFilter(context);
        if(isFilterProgressAble())
        	filter.setSpecIntensity(getRealProgress());
        if(!mMappings.isEmpty()){
        	filter.addVertexAndTextureCoordinate(mMappings);
        }
        if(mBorder != null){
        	filter.setBorderEnable(true);
        	filter.setBorder(mBorder);
        }
        return filter;
    }

    protected abstract RenderFilterInf getOpenGLFilter(Context context) throws Exception;

    protected String getFragmentShaderSource(Context context) throws Resources.NotFoundException, Exception {
        return getShader(context, fragmentShaderPath);
    }

    protected String getVertexShaderSource(Context context) throws Resources.NotFoundException, Exception {
        return getShader(context, vertexShaderPath);
    }

    /**
     * Checks the static cache first and loads from a packaged raw resource on a miss; empty
     * results are not stored.
     */
    private String getShader(Context context, String path) throws Resources.NotFoundException, Exception {
        String source = mShaderSourceCache.get(path);
        if (TextUtils.isEmpty(source)) {
            if (isDownload) {
                source = this.loadPackagedShader(context, path);
            } else {
                source = loadPackagedShader(context, path);
            }
            if (!TextUtils.isEmpty(source)) {
                mShaderSourceCache.put(mFragmentShaderSourcePath, source);
            }
        }
        return source;
    }

    /**
     * Resolves the name to a raw resource id; when the options carry a decoder, the raw stream is
     * handed to it, otherwise the text is read directly.
     */
    private String loadPackagedShader(Context context, String path) throws Resources.NotFoundException,
            Exception {
        int resId = context.getResources().getIdentifier(path, "raw", context.getPackageName());
        if(mOpts == null){
        	return loadShaderSourceWithoutDecoder(context, resId);
        }else{
        	if(mOpts.getShaderDecoder() != null){
        		return mOpts.getShaderDecoder().decode(context, context.getResources().openRawResource(resId));
        	}else{
        		return loadShaderSourceWithoutDecoder(context,  resId);
        	}
        }
    }

	private String loadShaderSourceWithoutDecoder(Context context, int resId)
			throws IOException {
		return OpenGLUtils.loadRawSource(context, resId);
	}

    /**
     * For downloaded filters resPath is a file path; otherwise it is a drawable resource id in
     * decimal text, as produced by the freedom subclass's onConfig.
     */
    protected Bitmap getFilterBitmap(Context context, String resPath) {
        if (isDownload()) {
            return BitmapFactory.decodeFile(resPath);
        } else {
            return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(resPath));
        }
    }

    public boolean isDownload() {
        return isDownload;
    }

    protected Bitmap doFilter(Context context, RenderFilterInf renderFilter, Bitmap src, boolean sameSize) {
        return doFilter(context, renderFilter, src, 0, 0, new RectF(0F, 0F, 1F, 1F), sameSize);
    }

    /**
     * Output size is the source size scaled by the crop, swapped for quarter turns: a 1000x800
     * source with crop width 0.5, crop height 1 and rotate 90 gives 500x800, then 800x500.
     */
    protected Bitmap doFilter(Context context, RenderFilterInf renderFilter, Bitmap src, float rotate,
            float textureAngle, RectF crop, boolean sameSize) {
        int newWidth, newHeight;
        newWidth = Math.round(src.getWidth() * Math.abs(crop.width()));
        newHeight = Math.round(src.getHeight() * Math.abs(crop.height()));
        float absRotate = Math.abs(rotate);
        if (absRotate == 90 || absRotate == 270) {
            int temp = newWidth;
            newWidth = newHeight;
            newHeight = temp;
        }
        
        PixelBuffer buffer = new PixelBuffer(newWidth, newHeight);
        RCEGLFilterRender render = new RCEGLFilterRender(
                src, (int) rotate, (int) textureAngle,
                crop);
        
        render.setFilter(renderFilter);
        buffer.setRenderer(render);
        // The bitmap is read back before the renderer and buffer are destroyed.
        Bitmap bitmap = buffer.getBitmap();
        // When sameSize is false, the result is marked opaque and its alpha is dropped.
        if(!sameSize)bitmap.setHasAlpha(false);
        render.destroy();
        buffer.destroy();
        return bitmap;
    }

    @Override
    protected void onConfig(Context context, JSONObject json) throws JSONException {
        vertexShaderPath = json.getString("vertex");
        fragmentShaderPath = json.getString("fragment");
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof OpenGLFilterLightPhoto))
            return false;
        if (((OpenGLFilterLightPhoto) o).getFilterIndex() == getFilterIndex())
            return true;
        return false;
    }

    @Override
    public float getRealProgress() {
        return super.getRealProgress() / 100;
    }
    
    public void addVertexAndTextureCoordinate(TextureMapping m){
    	mMappings.add(m);
    }
    
    public void addVertexAndTextureCoordinate(Collection<TextureMapping> collection){
    	mMappings.addAll(collection);
    }

    @Override
    public Bitmap filterBitmap(Context context, Bitmap src, boolean createNewBitmap) {
    	Bitmap result = null;
        try {
            RenderFilterInf renderFilter = getRenderFilter(context);
            result = doFilter(context, renderFilter, src,
                    false);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        if (result == null)
            return src;
        return result;
    }

	@Override
	public Bitmap filterBitmap(Context context, Bitmap src, boolean createNewBitmap,
			boolean opaque) {
    	Bitmap result = null;
        try {
            RenderFilterInf renderFilter = getRenderFilter(context);
            result = doFilter(context, renderFilter, src,
            		!opaque);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        if (result == null)
            return src;
        return result;
	}
    
    @Override
    public Bitmap filterBitmap(Context context, Bitmap src, float rotate, RectF crop) {
        return filterBitmap(context, src, rotate, 0, crop);
    }

    @Override
    public Bitmap filterBitmap(Context context, Bitmap src, float rotate, float textureAngle, RectF crop) {
        Bitmap result = null;
        // For angles from -360 upward, this normalizes into [0, 360): -90 becomes 270 and 450
        // becomes 90.
        textureAngle = (textureAngle + 360) % 360;
        try {
            result = doFilter(context, getRenderFilter(context), src, rotate,
                    textureAngle, crop, false);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        if (result == null)
            return src;
        return result;
    }
}
