/*
 * Filter that renders by blending with one bitmap or a timed series of bitmaps; it creates the
 * blend filter class by reflection at render time and copies the crop, swap and blend settings
 * into it. It supports progress but not vignette.
 */
package com.belmevex.beautycamera;

import android.content.Context;
import android.graphics.Bitmap;

public class OpenGLBlendFilterLightPhoto extends OpenGLFilterLightPhoto {
	
	private static final long serialVersionUID = 1L;

	private Class<? extends BlendFilterLightPhoto> mFilterClass;
	
	private Bitmap mBlendBitmap;
	
	private Bitmap[] mBlendBitmaps;
	
	private int mSpaceTime;
	
	private boolean mIsNeedCropToFitTexture;
	
	private boolean isSwap = false;


	/**
	 * Uses index -1 with isDownload false; since equals compares only the index, any two instances
	 * of this class compare equal.
	 */
	public OpenGLBlendFilterLightPhoto(Class<? extends BlendFilterLightPhoto> filterClass) {
		super(-1, false);
		this.mFilterClass = filterClass;
	}

	@Override
	protected RenderFilterInf getOpenGLFilter(Context context) throws Exception {
		// Needs an accessible no-argument constructor on the given class; a single bitmap is
		// checked first, though each setter already clears the other form.
		BlendFilterLightPhoto filter = mFilterClass.newInstance();
		filter.setNeedCropToFit(mIsNeedCropToFitTexture);
		filter.setSwap(isSwap);
		if(mBlendBitmap != null){
			filter.setBlendBitmap(mBlendBitmap);
		}else if(mBlendBitmaps != null){
			filter.setBlendBitmap(mBlendBitmaps, mSpaceTime);
		}
		return filter;
	}

	@Override
	public Bitmap filterBitmap(Context context, Bitmap src, boolean createNewBitmap) {
		Bitmap result = null;
		try {
			// Renders with sameSize false, so the output is marked as having no alpha; any
			// exception yields the source bitmap.
			result = doFilter(context, getRenderFilter(context), src, false);
		} catch (Exception e) {
			e.printStackTrace();
			result = src;
		}
		return result;
	}
	
	public void setBlendBitmap(Bitmap blendBitmap){
		this.mBlendBitmaps = null;
		this.mBlendBitmap = blendBitmap;
	}
	
	public void setBlendBitmap(Bitmap[] blendBitmaps,int spaceTime){
		this.mBlendBitmap = null;
		this.mBlendBitmaps = blendBitmaps;
		this.mSpaceTime = spaceTime;
	}
	
	public void setNeedCropToFitTexture(boolean isNeedCropToFitTexture){
		this.mIsNeedCropToFitTexture = isNeedCropToFitTexture;
	}
	
	public void setSwap(boolean isSwap) {
		this.isSwap = isSwap;
	}

	@Override
	public boolean isFilterProgressAble() {
		return true;
	}

	@Override
	public boolean isLomoEnable() {
		return false;
	}

	@Override
	public void setLomo(boolean isOpened) {
		
	}
}
