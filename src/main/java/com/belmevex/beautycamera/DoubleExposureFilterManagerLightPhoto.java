/*
 * Builds one shared, lazily made list of the double exposure blends, each a bean naming a
 * BlendFilterLightPhoto subclass. Each subclass's fragment shader is the common header plus one
 * closing line. The list order is the blend index, so ORIGIN sits at 0 and LIGHTEN at 1. A filter
 * is created from a bean's class, not from the bean itself.
 */
package com.belmevex.beautycamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The double exposure blends by index: 0 ORIGIN, 1 LIGHTEN (EditImageActivity's constants).
 */
public class DoubleExposureFilterManagerLightPhoto {
    /**
     * The shared start of each blend shader samples base and overlay at their own coordinates and
     * leaves main open, so each subclass must append its gl_FragColor line and the closing brace.
     */
    private static final String BLEND_HEADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n";

    private static DoubleExposureFilterManagerLightPhoto instance;

    private final List<DoubleExposureFilterBeanLightPhoto> doubleExposureFilterBeanList = new ArrayList<>();

    private DoubleExposureFilterManagerLightPhoto() {
        doubleExposureFilterBeanList.add(new DoubleExposureFilterBeanLightPhoto(OriginBlendFilterLightPhoto.class));
        doubleExposureFilterBeanList.add(new DoubleExposureFilterBeanLightPhoto(LightenBlendFilterLightPhoto.class));
    }

    /**
     * Synchronized so two threads asking first cannot each build a separate list.
     */
    public static synchronized DoubleExposureFilterManagerLightPhoto getInstance() {
        if (instance == null) {
            instance = new DoubleExposureFilterManagerLightPhoto();
        }
        return instance;
    }

    public List<DoubleExposureFilterBeanLightPhoto> getDoubleExposureFilterBeanList() {
        // Returns the field itself, so a change made through it alters the shared index order.
        return doubleExposureFilterBeanList;
    }

    /**
     * ORIGIN: the two pictures mixed half and half.
     */
    public static class OriginBlendFilterLightPhoto extends BlendFilterLightPhoto {
        public OriginBlendFilterLightPhoto() {
            // Weight 0.5 gives each channel the average, e.g. base 0.2 and overlay 0.6 give 0.4.
            super(BLEND_HEADER + "     gl_FragColor = mix(base, overlay, 0.5);\n}");
        }
    }

    /**
     * LIGHTEN: the lighter of the two pictures at each pixel.
     */
    public static class LightenBlendFilterLightPhoto extends BlendFilterLightPhoto {
        public LightenBlendFilterLightPhoto() {
            // max works per channel, so one pixel can take red from one picture and green from the
            // other, e.g. (0.8, 0.1) and (0.2, 0.5) give (0.8, 0.5).
            super(BLEND_HEADER + "     gl_FragColor = max(base, overlay);\n}");
        }
    }
}
