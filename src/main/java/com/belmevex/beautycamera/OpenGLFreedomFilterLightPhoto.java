/*
 * Config-driven filter that builds FreedomFilterLightPhoto instances. onConfig reads
 * argumentConfig as a map of uniform name to number and textureConfig as a map of sampler name to
 * image path. getOpenGLFilter hands both to each new filter, together with helper bitmaps decoded
 * at that moment, before the filter is initialized.
 */
package com.belmevex.beautycamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenGLFreedomFilterLightPhoto extends OpenGLFilterLightPhoto{
	
	private static final long serialVersionUID = 1L;

	private String[] mTextureNames;
	private String[] mTextureBitmapPaths;
	
	private String[] mSpecialNames;
	private float[] mSpecialValues;
	
	private boolean mIsLomoOpened = false;

	public OpenGLFreedomFilterLightPhoto(int filterIndex, boolean isDownload,FilterOptionsLightPhoto opt) {
		super(filterIndex, isDownload,opt);
	}

	@Override
	protected AbsOpenGLImageFilterLightPhoto getOpenGLFilter(Context context) throws Exception {
		FreedomFilterLightPhoto filter = createFilter(context);
		// Special arguments are applied only when both arrays came from config.
		if(mSpecialValues != null && mSpecialNames != null){
			filter.setSpecialArguments(mSpecialNames, mSpecialValues);
		}
		if(mTextureNames != null){
			filter.setTexture(mTextureNames, getTextureBitmaps(context));
		}
		return filter;
	}

	protected FreedomFilterLightPhoto createFilter(Context context)
			throws Resources.NotFoundException, Exception {
		return new FreedomFilterLightPhoto(getVertexShaderSource(context), getFragmentShaderSource(context));
	}

	@Override
	protected void onConfig(Context context, JSONObject json) throws JSONException {
		super.onConfig(context, json);
		if(json.has("argumentConfig")){
			JSONObject specObj = json.getJSONObject("argumentConfig");
			JSONArray names = specObj.names();
			if(names != null){
				mSpecialNames = new String[names.length()];
				mSpecialValues = new float[names.length()];
				for(int i = 0; i < names.length(); i++){
					String name = names.getString(i);
					float value = (float) specObj.getDouble(name);
					mSpecialNames[i] = name;
					mSpecialValues[i] = value;
				}
			}
		}
		if(json.has("textureConfig")){
			JSONObject textureObj = json.getJSONObject("textureConfig");
			JSONArray names = textureObj.names();
			if(names != null){
				mTextureNames = new String[names.length()];
				mTextureBitmapPaths = new String[names.length()];
				for(int i = 0; i < names.length(); i++){
					String name = names.getString(i);
					String path = textureObj.getString(name);
					mTextureNames[i] = name;
					mTextureBitmapPaths[i] = isDownload() ? path : ""+context.getResources().getIdentifier(path, "drawable", context.getPackageName());
				}
			}
		}
		
	}
	
	/**
	 * Decodes every helper bitmap anew on each call, in the same order as mTextureNames.
	 */
	private Bitmap[] getTextureBitmaps(Context context) {
		Bitmap[] bitmaps = new Bitmap[mTextureBitmapPaths.length];
		for(int i = 0; i < bitmaps.length; i++){
			bitmaps[i] = this.getFilterBitmap(context, mTextureBitmapPaths[i]);
		}
		return bitmaps;
	}

	@Override
	public void setLomo(boolean isOpened) {
		// Only records the flag on this object.
		this.mIsLomoOpened = isOpened;
	}

	@Override
	public boolean isFilterProgressAble() {
		return true;
	}

	@Override
	public boolean isLomoEnable() {
		return true;
	}
}
