package com.belmevex.beautycamera;

/**
 * A vertex and texture coordinate mapping handed to a render filter.
 */
public class TextureMapping {
}
