/*
 * Drives EditImageActivity as a user would: each test writes a half-red, half-blue PNG, opens the
 * editor on it through EditorStart, clicks buttons and list items, drags views with raw touch
 * events, and runs the main looper between steps so posted work finishes. Results are read from
 * GPUImageView captures, from private fields of the activity and the overlay layer by reflection,
 * and from the files a save writes. The helpers share the activity and imGpu fields that openPhoto
 * sets before each test.
 */
package com.belmevex.beautycamera.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevex.beautycamera.DoubleExposureLayoutLightPhoto;
import com.belmevex.beautycamera.EditorStart;
import com.belmevex.beautycamera.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The jobs of the editor screen, run as a user does them on a photo whose left half is red and
 * right half blue. The GPU stand-in shows the picture unchanged, so captures return the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
    /**
     * Positions in the adjust list; the same numbers index the activity's process array.
     */
    private static final int CONTRAST = 1, HIGHLIGHT = 6;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EditImageActivity activity;
    private GPUImageView imGpu;

    @Before
    public void openPhoto() throws Exception {
        // Blue covers the whole 400x300 photo first; the clip then confines the red fill to the
        // left 200 columns, so the order of the two fills matters.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 200, 300);
        canvas.drawColor(Color.RED);
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the exact colours; Android ignores the quality argument for PNG.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = EditorStart.open(file.getPath());
        imGpu = view(R.id.imGpu);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Unchecked cast to the view type the caller assigns to; a wrong type fails only at that
        // assignment.
        return (T) activity.findViewById(id);
    }

    private static void idle() {
        // Runs the tasks due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickItem(int listId, int position) {
        RecyclerView list = view(listId);
        // The idles around the scroll let pending work run so the holder at the position is laid
        // out; findViewHolderForAdapterPosition gives null for a position with no laid-out holder.
        idle();
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets work the click posts finish before the caller checks.
        idle();
    }

    private static void touch(View view, float x, float y, int... actions) {
        for (int action : actions) {
            // Each event uses down and event time 0 and the same point, and goes straight to the
            // view's dispatchTouchEvent.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** Red where the left half of the photo shows, blue where the right half does. */
    private static void assertHalves(Bitmap picture, boolean leftRed, boolean rightRed) {
        // Samples the middle row at a quarter and three quarters of the width, e.g. x = 100 and
        // 300 at y = 150 on a 400x300 picture.
        int y = picture.getHeight() / 2;
        assertEquals(leftRed, isRed(picture.getPixel(picture.getWidth() / 4, y)));
        assertEquals(rightRed, isRed(picture.getPixel(picture.getWidth() * 3 / 4, y)));
    }

    private static boolean isRed(int pixel) {
        // Comparing red with blue instead of exact values lets scaled or blended pixels pass while
        // the dominant colour shows.
        return Color.red(pixel) > Color.blue(pixel);
    }

    @Test
    public void openingShowsThePhotoFittedWithTheFilterStrip() throws Exception {
        // The loading view is hidden once the photo is ready.
        assertEquals(View.GONE, view(R.id.load).getVisibility());
        View lyImage = view(R.id.lyImage);
        // The image area takes the photo's 4:3 shape; 0.02 absorbs rounding to whole pixels.
        assertEquals(400f / 300f, (float) lyImage.getWidth() / lyImage.getHeight(), 0.02f);
        Bitmap shown = imGpu.capture();
        assertEquals(lyImage.getWidth(), shown.getWidth());
        assertHalves(shown, true, false);
        assertEquals(27, ((RecyclerView) view(R.id.rvFilter)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) view(R.id.rvAdjust)).getAdapter().getItemCount());
        assertEquals("OR.png", ((List<?>) getField(activity, "listTexture")).get(0));
        assertEquals(View.VISIBLE, view(R.id.rvFilter).getVisibility());
        // Only the filter strip shows at first; the slider panel stays hidden until a tool is
        // opened.
        assertEquals(View.GONE, view(R.id.lySeek).getVisibility());
    }

    /**
     * Clicks a panel button and checks that only its list is visible among the three and that the
     * button shows the given selected art.
     */
    private void assertPanel(int buttonId, int listId, int chosenArt) {
        view(buttonId).performClick();
        for (int id : new int[]{R.id.rvFilter, R.id.rvAdjust, R.id.rvTexture}) {
            assertEquals(id == listId ? View.VISIBLE : View.GONE, view(id).getVisibility());
        }
        ImageView button = view(buttonId);
        assertEquals(chosenArt, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void panelButtonsSwitchTheStripAndBackCloses() {
        assertPanel(R.id.imAdjust, R.id.rvAdjust, R.drawable.adjust_sl);
        // Choosing the adjust panel puts the filter button back to its plain art.
        assertEquals(R.drawable.filter, shadowOf(((ImageView) view(R.id.imFilter)).getDrawable()).getCreatedFromResId());
        assertPanel(R.id.imTexture, R.id.rvTexture, R.drawable.texture_sl);
        assertPanel(R.id.imFilter, R.id.rvFilter, R.drawable.filter_sl);
        view(R.id.imBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterItemSetsItsToneCurveAndNormalRestoresThePhoto() throws Exception {
        // Filter item 3 loads its tone curve from the raw babyface file; the curves are compared
        // point by point with a filter built from the same file.
        clickItem(R.id.rvFilter, 3);
        assertEquals(View.GONE, view(R.id.double_exposure_layout).getVisibility());
        GPUImageToneCurveFilter expected = new GPUImageToneCurveFilter();
        expected.setFromCurveFileInputStream(activity.getResources().openRawResource(R.raw.babyface));
        GPUImageFilter set = imGpu.getFilter();
        assertTrue(set instanceof GPUImageToneCurveFilter);
        for (String curve : new String[]{"mRgbCompositeControlPoints", "mRedControlPoints", "mBlueControlPoints"}) {
            assertArrayEquals(curve, (Object[]) getField(expected, curve), (Object[]) getField(set, curve));
        }

        clickItem(R.id.rvFilter, 0);
        // Item 0 sets the plain GPUImageFilter and makes bmImage the same object as bmResource, so
        // the capture shows the photo's halves.
        assertSame(GPUImageFilter.class, imGpu.getFilter().getClass());
        assertSame(getField(activity, "bmResource"), getField(activity, "bmImage"));
        assertHalves(imGpu.capture(), true, false);
    }

    private void openTool(int position) {
        view(R.id.imAdjust).performClick();
        clickItem(R.id.rvAdjust, position);
    }

    /** Drags the slider's thumb to a fraction of its track. */
    private void slide(float fraction) {
        RangeSeekBar<?> seek = view(R.id.seekbar);
        // Mirrors RangeSeekBar's touch mapping, with the thumb radius a quarter of the height and
        // the track inset by it on each side, so the thumb lands at the asked fraction.
        float radius = seek.getHeight() / 4f;
        touch(seek, radius + fraction * (seek.getWidth() - 2 * radius), seek.getHeight() / 2f,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    }

    @Test
    public void adjustToolsFollowTheSliderDoneKeepsAndCloseDrops() throws Exception {
        openTool(CONTRAST);
        assertEquals(View.VISIBLE, view(R.id.lySeek).getVisibility());
        assertEquals(View.GONE, view(R.id.lyMenuFilter).getVisibility());
        assertEquals("CONTRAST", ((TextView) view(R.id.tvNameAdjust)).getText().toString());
        slide(0.75f); // 25 on -50..50: 0.4 * 75 + 30 = 60 percent of 0..2
        assertEquals(1.2f, (float) getField(imGpu.getFilter(), "mContrast"), 1e-4f);
        view(R.id.imClose).performClick();
        // Close drops the change: plain filter again, the tool's process entry back to 0 and the
        // menu shown.
        assertSame(GPUImageFilter.class, imGpu.getFilter().getClass());
        assertEquals(0, ((int[]) getField(activity, "process"))[CONTRAST]);
        assertEquals(View.VISIBLE, view(R.id.lyMenuFilter).getVisibility());

        openTool(HIGHLIGHT);
        assertEquals("HIGHLIGHT", ((TextView) view(R.id.tvNameAdjust)).getText().toString());
        slide(0.3f);
        GPUImageFilter highlight = imGpu.getFilter();
        assertTrue(highlight instanceof GPUImageHighlightShadowFilter);
        assertEquals(0.7f, (float) getField(highlight, "mHighlights"), 1e-4f);
        // Done's result arrives later, so the loop waits up to 200 × 10 ms = 2 s, running the main
        // looper each pass, until the shown filter is no longer the highlight one.
        view(R.id.imDone).performClick();
        for (int i = 0; i < 200 && imGpu.getFilter() == highlight; i++) {
            Thread.sleep(10);
            idle();
        }
        // Once applied, the plain filter is back, the slider hides and the capture still shows the
        // photo's halves.
        assertSame(GPUImageFilter.class, imGpu.getFilter().getClass());
        assertEquals(View.GONE, view(R.id.lySeek).getVisibility());
        assertHalves(imGpu.capture(), true, false);
    }

    @Test
    public void textureIsBlendedOverThePhotoAndFollowsADrag() throws Exception {
        view(R.id.imTexture).performClick();
        // Texture item 1 shows the overlay layer with a blend bitmap of the layer's own size.
        clickItem(R.id.rvTexture, 1);
        idle();
        DoubleExposureLayoutLightPhoto layer = view(R.id.double_exposure_layout);
        assertEquals(View.VISIBLE, layer.getVisibility());
        Bitmap blend = getField(layer, "mBlendBitmap");
        assertNotNull(blend);
        assertEquals(layer.getWidth(), blend.getWidth());
        assertEquals(layer.getHeight(), blend.getHeight());
        assertHalves(blend, true, false);

        // The overlay moves right by half its width: its red half now covers the right side.
        touch(layer, 10, 10, MotionEvent.ACTION_DOWN);
        touch(layer, 10 + layer.getWidth() / 2f, 10, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        // Fetched afresh, so a bitmap the drag put in the field is the one checked.
        Bitmap dragged = getField(layer, "mBlendBitmap");
        assertEquals(layer.getWidth(), dragged.getWidth());
        assertHalves(dragged, false, true);

        // Item 0 removes the texture by hiding the layer.
        clickItem(R.id.rvTexture, 0);
        assertEquals(View.GONE, layer.getVisibility());
    }

    @Test
    public void saveWritesWhatTheImageAreaShowsToANewFileEachTime() throws Exception {
        // The app's own external Pictures folder, where the save is looked for.
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        clickItem(R.id.rvFilter, 2);
        view(R.id.tvSave).performClick();
        assertEquals("Save seccessful!", ShadowToast.getTextOfLatestToast());
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        Bitmap first = BitmapFactory.decodeFile(saved[0].getPath());
        View lyImage = view(R.id.lyImage);
        // The file has the image area's size, not the photo's 400x300, so a save writes what the
        // screen shows.
        assertEquals(lyImage.getWidth(), first.getWidth());
        assertEquals(lyImage.getHeight(), first.getHeight());
        assertHalves(first, true, false);

        view(R.id.imTexture).performClick();
        clickItem(R.id.rvTexture, 1);
        DoubleExposureLayoutLightPhoto layer = view(R.id.double_exposure_layout);
        touch(layer, 10, 10, MotionEvent.ACTION_DOWN);
        touch(layer, 10 + layer.getWidth() / 2f, 10, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        view(R.id.tvSave).performClick();
        // A second save adds a file rather than replacing the first.
        assertEquals(2, pictures.listFiles().length);
        for (File file : pictures.listFiles()) {
            // Only the new file is checked: after the drag its red half sits on the right.
            if (!file.equals(saved[0])) {
                assertHalves(BitmapFactory.decodeFile(file.getPath()), false, true);
            }
        }
    }
}
