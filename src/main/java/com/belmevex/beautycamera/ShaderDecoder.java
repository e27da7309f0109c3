package com.belmevex.beautycamera;

import android.content.Context;

import java.io.InputStream;

/**
 * Turns a packaged shader resource into its source; supplied by the caller of
 * FilterOptionsLightPhoto.Builder.
 */
public interface ShaderDecoder {
    /**
     * May throw any Exception, so callers must catch more than IOException.
     */
    String decode(Context context, InputStream inputStream) throws Exception;
}
