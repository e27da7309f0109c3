/*
 * Checks the app's TextureRotationUtil.getImageCoordinateRotation, which returns four x,y texture
 * corners for a rotation in degrees and a crop rect, against GPUImage's own rotation tables and
 * against hand-worked crops.
 */
package com.belmevex.beautycamera;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyberagent.android.gpuimage.Rotation;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class TextureRotationUtilTest {
    private static final RectF FULL = new RectF(0, 0, 1, 1);

    /**
     * GPUImage's coordinates for a rotation, never mirrored horizontally.
     */
    private static float[] gpuImage(Rotation rotation, boolean flipVertical) {
        return jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.getRotation(rotation, false, flipVertical);
    }

    @Test
    public void quarterTurnsOfTheWholePictureMatchTheVertexOrder() {
        assertArrayEquals(gpuImage(Rotation.NORMAL, false), TextureRotationUtil.getImageCoordinateRotation(0, FULL), 0f);
        assertArrayEquals(gpuImage(Rotation.ROTATION_90, false), TextureRotationUtil.getImageCoordinateRotation(90, FULL), 0f);
        assertArrayEquals(gpuImage(Rotation.ROTATION_180, false), TextureRotationUtil.getImageCoordinateRotation(180, FULL), 0f);
        assertArrayEquals(gpuImage(Rotation.ROTATION_270, false), TextureRotationUtil.getImageCoordinateRotation(270, FULL), 0f);
        // Angles wrap: −90 matches 270 and 360 matches 0.
        assertArrayEquals(gpuImage(Rotation.ROTATION_270, false), TextureRotationUtil.getImageCoordinateRotation(-90, FULL), 0f);
        assertArrayEquals(gpuImage(Rotation.NORMAL, false), TextureRotationUtil.getImageCoordinateRotation(360, FULL), 0f);
    }

    @Test
    public void cropSetsTheCornersAndAnUpsideDownCropMirrors() {
        RectF crop = new RectF(0.25f, 0.1f, 0.75f, 0.9f);
        // Without rotation the corners run left-bottom, right-bottom, left-top, right-top, each
        // taken straight from the crop's edges.
        assertArrayEquals(new float[]{0.25f, 0.9f, 0.75f, 0.9f, 0.25f, 0.1f, 0.75f, 0.1f},
                TextureRotationUtil.getImageCoordinateRotation(0, crop), 0f);
        // A quarter turn starts at right-bottom and runs right-top, left-bottom, left-top.
        assertArrayEquals(new float[]{0.75f, 0.9f, 0.75f, 0.1f, 0.25f, 0.9f, 0.25f, 0.1f},
                TextureRotationUtil.getImageCoordinateRotation(90, crop), 0f);
        // A rect with top 1 and bottom 0 swaps the rows, which gives GPUImage's vertically flipped
        // coordinates.
        assertArrayEquals(gpuImage(Rotation.NORMAL, true),
                TextureRotationUtil.getImageCoordinateRotation(0, new RectF(0, 1, 1, 0)), 0f);
    }
}
