package com.belmevex.beautycamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belmevex.beautycamera.activity.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens EditImageActivity under Robolectric on the photo given as -Dphoto=PATH, waits
 * until it has loaded, prints what the screen shows and writes a picture of the window to
 * target/editor.png. The plain test run leaves it out (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStart {

    @Test
    public void start() throws Exception {
        // Without -Dphoto the property is null and is passed on as the "image" extra unchanged.
        EditImageActivity activity = open(System.getProperty("photo"));
        String[] panels = {"filters", "adjust tools", "textures"};
        int[] lists = {R.id.rvFilter, R.id.rvAdjust, R.id.rvTexture};
        for (int i = 0; i < lists.length; i++) {
            RecyclerView list = (RecyclerView) activity.findViewById(lists[i]);
            // A list without an adapter throws NullPointerException here, so this needs the photo
            // to have loaded.
            System.out.println(panels[i] + ": " + list.getAdapter().getItemCount()
                    + (list.getVisibility() == View.VISIBLE ? " (open panel)" : ""));
        }
        // listTexture is a private field read by reflection, so renaming it breaks this line only
        // at run time.
        System.out.println("texture list: " + ReflectionHelpers.getField(activity, "listTexture"));
        View window = activity.getWindow().getDecorView();
        // The decor view must be laid out by now, since a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target folder must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/editor.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window picture: target/editor.png");
    }

    /**
     * Starts the editor on the photo, as the program is started, and runs the main looper until
     * the photo has loaded (the progress view hides).
     */
    public static EditImageActivity open(String photo) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class).putExtra("image", photo);
        // setup() takes the activity from create through resume to visible, so views are measured
        // before the wait.
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        View load = activity.findViewById(R.id.load);
        // Waits at most 500 rounds of 10 ms (about 5 s plus idling); if the view is still showing,
        // the activity is returned anyway.
        for (int i = 0; i < 500 && load.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever was posted in the round that hid the progress view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
