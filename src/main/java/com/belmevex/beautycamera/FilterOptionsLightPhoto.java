/*
 * Holder for an optional ShaderDecoder set through Builder; with the public no-argument
 * constructor the decoder stays null and shaders load undecoded.
 */
package com.belmevex.beautycamera;

public class FilterOptionsLightPhoto {
	private ShaderDecoder mDecoder;
	
	private FilterOptionsLightPhoto(Builder builder) {
		mDecoder = builder.decoder;
	}

	public FilterOptionsLightPhoto() {
	}
	
	public ShaderDecoder getShaderDecoder(){
		return mDecoder;
	}

	public static class Builder{
		protected ShaderDecoder decoder;
		public Builder setShaderDecoder(ShaderDecoder decoder){
			this.decoder = decoder;
			return this;
		}
		public FilterOptionsLightPhoto build(){
			return new FilterOptionsLightPhoto(this);
		}
	}
}
