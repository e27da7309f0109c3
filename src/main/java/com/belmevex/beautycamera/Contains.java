package com.belmevex.beautycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Contains {

    /**
     * The decoded asset, or null when there is no such asset.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try {
            InputStream inputStream = context.getAssets().open(path);
            try {
                // decodeStream returns null rather than throwing for data it cannot decode, so
                // null also covers an unreadable asset.
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as a new JPEG file in the app's own pictures folder, which needs no
     * permission; each call makes a file under a new name.
     */
    public static void createDirectoryAndSaveFile(Context context, Bitmap bitmap) {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        try {
            // createTempFile puts a unique part between IMG_ and .jpg, so saves never overwrite
            // each other; the file is kept.
            File file = File.createTempFile("IMG_", ".jpg", directory);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 gives the largest JPEG; JPEG drops the alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write only logs; the caller gets no signal.
            e.printStackTrace();
        }
    }
}
