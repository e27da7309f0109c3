/*
 * GL filter whose shader receives a strength uniform, a vignette flag, and any number of named
 * float uniforms and helper textures from configuration. Setters store names, values and bitmaps;
 * onInited resolves uniform locations against the linked program and pushes the float values once,
 * and onPreDrawArray sends the intensity and vignette flag and binds the helper textures before
 * each draw. setTexture and setSpecialArguments have to run before onInited, since that is the
 * only place their locations are looked up.
 */
package com.belmevex.beautycamera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

public class FreedomFilterLightPhoto extends AbsOpenGLImageFilterLightPhoto {
	/**
	 * Helper textures take units from GL_TEXTURE1 upward; HELPER_TEXTURE_INDEX_START keeps the
	 * sampler values in step with those units.
	 */
	private static final int GL_TEXTURE_NUMBER = GLES20.GL_TEXTURE1;
	private static final int HELPER_TEXTURE_INDEX_START = 1;
	
	private int mSpecIntensityLocation;
	private float mSpecIntensity = 1;
	private float mTextureAngle;

	private String[] mShaderTextureNames;
	private int[] mTextureLocations;
	private int[] mTextures;

	private int[] mSpecialArgumentLocations;
	private float[] mSpecialArgumentValues;
	private String[] mSpecialArgumentNames;
	
	private int mLomoLocation;
	private int mLomo;

	public FreedomFilterLightPhoto(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}

	@Override
	public void onPreDrawArray() {
		GLES20.glUniform1f(mSpecIntensityLocation, mSpecIntensity);
		GLES20.glUniform1f(mLomoLocation, mLomo);
		if(isHasHelpTexture()){
			// Unit GL_TEXTURE1 + i matches sampler value i + 1; entries still at -1, not yet
			// uploaded, are skipped.
			for (int i = 0; i < mTextures.length; i++) {
				if (mTextures[i] != -1) {
					GLES20.glActiveTexture(GL_TEXTURE_NUMBER + i);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
					GLES20.glUniform1i(mTextureLocations[i], i+ HELPER_TEXTURE_INDEX_START);
				}
			}
		}
	}
	
	@Override
	public void destroy() {
		if(isHasHelpTexture()) OpenGLUtils.deleteTexture(mTextures);
		super.destroy();
	}

	@Override
	public void onInited() {
		mSpecIntensityLocation = GLES20.glGetUniformLocation(getProgram(),"specIntensity");
		mLomoLocation = GLES20.glGetUniformLocation(getProgram(),"vignetteFlag");
		if(isHasHelpTexture()){
			for (int i = 0; i < mShaderTextureNames.length; i++) {
				mTextureLocations[i] = GLES20.glGetUniformLocation(getProgram(), mShaderTextureNames[i]);
			}
		}

		// The values are sent here once rather than per draw, so later changes to the stored
		// arrays take no effect until onInited runs again.
		if(isHasSpecialArguments()){
			for(int i =0; i< mSpecialArgumentNames.length; i++){
				mSpecialArgumentLocations[i] = GLES20.glGetUniformLocation(getProgram(), mSpecialArgumentNames[i]);
			}
			for(int i =0; i< mSpecialArgumentLocations.length; i++){
				setFloat(mSpecialArgumentLocations[i], mSpecialArgumentValues[i]);
			}
		}
	}

    public void setTexture(final String[] names, final Bitmap[] textureBitmaps) {
        mShaderTextureNames = names;
        mTextureLocations = new int[mShaderTextureNames.length];
        mTextures = new int[mShaderTextureNames.length];
        // -1 marks a texture that has not been uploaded yet
        for (int i = 0; i < mTextures.length; i++)
            mTextures[i] = -1;
        // The upload is queued to run on draw rather than done now; each texture still at -1 is
        // rotated by the texture angle current at that moment and loaded, and the returned id
        // replaces -1 so it is not uploaded twice.
        addTaskRunOnDraw(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mTextures.length; i++) {
					if (mTextures[i] == -1) {
						Bitmap src = textureBitmaps[i];
						Matrix matrix = new Matrix();
						matrix.postRotate(mTextureAngle);
						// Rotation is skipped for a zero angle and for bitmaps 3 pixels high or
						// less.
						if(mTextureAngle !=0 && src.getHeight()>3){
							src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
						}
						mTextures[i] = OpenGLUtils.loadTexture(src, mTextures[i]);
					}
				}
			}
		});
    }

	@Override
	public void setSpecIntensity(float specIntensity) {
		this.mSpecIntensity = specIntensity;
	}
	
	private boolean isHasSpecialArguments(){
		// True only when all three arrays exist and share one length, so the loops in onInited can
		// index them together.
		return mSpecialArgumentLocations != null && mSpecialArgumentNames != null && mSpecialArgumentValues != null && 
				(mSpecialArgumentLocations.length == mSpecialArgumentNames.length) && 
				(mSpecialArgumentLocations.length == mSpecialArgumentValues.length);
	}
	
	private boolean isHasHelpTexture(){
		return mShaderTextureNames != null && mTextureLocations != null && mTextures != null&&
				(mShaderTextureNames.length == mTextureLocations.length) && 
				(mTextureLocations.length == mTextures.length);
	}

	public void setSpecialArguments(String[] names, float[] values) {
		mSpecialArgumentNames = names;
		mSpecialArgumentValues = values;
		// Locations are only allocated here; onInited fills them in.
		mSpecialArgumentLocations = new int[mSpecialArgumentNames.length];
	}

	@Override
	public void setTextureAngle(int angle) {
		this.mTextureAngle = angle;
	}

	@Override
	public void onViewChange(int width, int height) {		
	}
	
	@Override
	public void setLomo(boolean lomo) {
		super.setLomo(lomo);
		// The shader takes the flag as a float uniform, 1 when on and 0 when off.
		mLomo = lomo ? 1 : 0;
	}
	
}
