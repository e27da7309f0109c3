package com.belmevex.beautycamera;

import android.graphics.RectF;

public class TextureRotationUtil {
    /**
     * The vertex order of AbsOpenGLImageFilterLightPhoto (bottom-left, bottom-right, top-left,
     * top-right) as indices of the ring that runs round the quad from the bottom-left corner.
     */
    private static final int[] VERTEX_OF_RING = {0, 1, 3, 2};

    /**
     * The crop's texture coordinates for the four vertices, turned by degrees (a multiple of 90).
     * A crop whose top lies below its bottom mirrors the picture vertically.
     */
    public static float[] getImageCoordinateRotation(int degrees, RectF crop) {
        float[][] ring = {
                {crop.left, crop.bottom}, {crop.right, crop.bottom},
                {crop.right, crop.top}, {crop.left, crop.top}};
        // Normalises to 0..3 turns, negatives included: -90 gives 3 and 450 gives 1. A value that
        // isn't a multiple of 90 is truncated, so 45 gives 0.
        int turns = ((degrees / 90) % 4 + 4) % 4;
        float[] coordinates = new float[8];
        for (int i = 0; i < 4; i++) {
            // Each turn starts the ring one corner later, so with one turn vertex 0 (bottom-left)
            // gets the crop's bottom-right corner.
            float[] corner = ring[(i + turns) % 4];
            coordinates[VERTEX_OF_RING[i] * 2] = corner[0];
            coordinates[VERTEX_OF_RING[i] * 2 + 1] = corner[1];
        }
        return coordinates;
    }
}
