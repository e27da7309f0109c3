package com.belmevex.beautycamera;

/**
 * One double exposure blend: the GL filter class that OpenGLBlendFilterLightPhoto creates.
 */
public class DoubleExposureFilterBeanLightPhoto {
    /**
     * Only the class is stored; no filter is built here.
     */
    private final Class<? extends BlendFilterLightPhoto> clazz;

    public DoubleExposureFilterBeanLightPhoto(Class<? extends BlendFilterLightPhoto> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends BlendFilterLightPhoto> getClazz() {
        return clazz;
    }
}
