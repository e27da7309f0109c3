package com.belmevex.beautycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The double exposure layer over the photo: shows the blend bitmap and holds the two pictures it
 * is made of, the underlay (texture) and the overlay (photo), each with an alpha of 0..100. The
 * overlay can be dragged; the listener hears when the finger lifts.
 */
public class DoubleExposureLayoutLightPhoto extends View {

    public interface DoubleExposureLayoutListener {
        void onOverlaySingleTapUp();

        void onOverlayActionUp();
    }

    private Bitmap mUnderlayBitmap, mOverlayBitmap, mBlendBitmap;
    private Bitmap mVisibleUnderlayBitmap, mVisibleOverlayBitmap;
    /**
     * Percent, 0..100. drawVisible turns it into the paint's 0..255.
     */
    private int mUnderlayAlpha = 100, mOverlayAlpha = 100;
    /**
     * mOverlayLeft and mOverlayTop are the drag offset in view pixels. mLastX and mLastY hold the
     * previous touch point.
     */
    private float mOverlayLeft, mOverlayTop, mLastX, mLastY;
    private boolean mDragged;
    private DoubleExposureLayoutListener mListener;

    public DoubleExposureLayoutLightPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoubleExposureLayoutListener(DoubleExposureLayoutListener listener) {
        mListener = listener;
    }

    public void setUnderlayAlpha(int alpha) {
        // Nothing is redrawn here; the new alpha applies on the next
        // getVisibleUnderlayBitmapWithAlpha.
        mUnderlayAlpha = alpha;
    }

    public void setOverlayAlpha(int alpha) {
        mOverlayAlpha = alpha;
    }

    public void setUnderlayBitmap(Bitmap bitmap) {
        mUnderlayBitmap = bitmap;
        // Drops the visible copy so getUnderlayBitmap falls back to the new bitmap.
        mVisibleUnderlayBitmap = null;
    }

    /**
     * A new overlay starts in place, undragged.
     */
    public void setOverlayBitmap(Bitmap bitmap) {
        mOverlayBitmap = bitmap;
        mVisibleOverlayBitmap = null;
        mOverlayLeft = 0;
        mOverlayTop = 0;
    }

    public void setBlendBitmap(Bitmap bitmap) {
        mBlendBitmap = bitmap;
        // onDraw shows only the blend, so only this setter redraws.
        invalidate();
    }

    /**
     * The underlay as it shows: the layout's size, with its alpha. Null while there is no
     * underlay or the layout has no size yet.
     */
    public Bitmap getVisibleUnderlayBitmapWithAlpha() {
        mVisibleUnderlayBitmap = drawVisible(mUnderlayBitmap, mUnderlayAlpha, 0, 0);
        return mVisibleUnderlayBitmap;
    }

    /**
     * The overlay as it shows: the layout's size, at its dragged place, with its alpha.
     */
    public Bitmap getVisibleOverlayBitmapWithAlpha() {
        mVisibleOverlayBitmap = drawVisible(mOverlayBitmap, mOverlayAlpha, mOverlayLeft, mOverlayTop);
        return mVisibleOverlayBitmap;
    }

    /**
     * What the next blend uses: the visible underlay once made, else the one set.
     */
    public Bitmap getUnderlayBitmap() {
        return mVisibleUnderlayBitmap != null ? mVisibleUnderlayBitmap : mUnderlayBitmap;
    }

    public Bitmap getOverlayBitmap() {
        return mVisibleOverlayBitmap != null ? mVisibleOverlayBitmap : mOverlayBitmap;
    }

    private Bitmap drawVisible(Bitmap bitmap, int alpha, float left, float top) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap visible = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Integer scaling from percent to 0..255: 50 gives 127, 100 gives 255.
        paint.setAlpha(alpha * 255 / 100);
        // A null source rect scales the whole bitmap to the view's size, then shifts it by left
        // and top. Parts moved past the edge are cut off, and the uncovered area stays
        // transparent.
        new Canvas(visible).drawBitmap(bitmap, null,
                new RectF(left, top, left + getWidth(), top + getHeight()), paint);
        return visible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBlendBitmap != null) {
            canvas.drawBitmap(mBlendBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture counts as a tap until a move arrives.
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the movement since the previous event. mLastX and mLastY are set after the
                // switch for every action, including DOWN, so the first move measures from the
                // touch-down point.
                mOverlayLeft += event.getX() - mLastX;
                mOverlayTop += event.getY() - mLastY;
                mDragged = true;
                break;
            case MotionEvent.ACTION_UP:
                if (mDragged) {
                    // Makes the visible overlay at its new place before the listener runs, so
                    // getOverlayBitmap returns it for the next blend.
                    getVisibleOverlayBitmapWithAlpha();
                    if (mListener != null) mListener.onOverlayActionUp();
                } else if (mListener != null) {
                    mListener.onOverlaySingleTapUp();
                }
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        // Every event is consumed; returning false on DOWN would stop MOVE and UP from arriving.
        return true;
    }
}
