/*
 * Stand-in for org.florescu.android.rangeseekbar.RangeSeekBar: the served 0.3.0 has no
 * setShowLabels and its listener is not bound to Number, so the app can't compile against it.
 * A small working seek bar with only the members that the app calls: one thumb (the max value)
 * that follows a drag and reports its value in the range, an Integer for an Integer range.
 */
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class RangeSeekBar<T extends Number> extends ImageView {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T absoluteMinValue, absoluteMaxValue;
    /** The thumb's place, 0..1 along the range: it stays when the range changes. */
    private double normalizedMaxValue;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        double min = absoluteMinValue.doubleValue(), max = absoluteMaxValue.doubleValue();
        normalizedMaxValue = max == min ? 0 : clamp((value.doubleValue() - min) / (max - min));
        invalidate();
    }

    private T selectedMaxValue() {
        double value = absoluteMinValue.doubleValue()
                + normalizedMaxValue * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
        return toRangeType(value);
    }

    @SuppressWarnings("unchecked")
    private T toRangeType(double value) {
        if (absoluteMinValue instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMinValue instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (absoluteMinValue instanceof Float) return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }

    /**
     * Ignores its argument and draws no labels, unlike the library, which shows or hides the value
     * labels.
     */
    public void setShowLabels(boolean showLabels) {
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private static double clamp(double value) {
        return Math.max(0, Math.min(1, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = thumbRadius();
        // Every touch, down included, moves the one max thumb to the touch point; the library
        // moves only a thumb that was pressed.
        normalizedMaxValue = clamp((event.getX() - radius) / (getWidth() - 2 * radius));
        invalidate();
        int action = event.getActionMasked();
        if (listener != null && (action == MotionEvent.ACTION_UP
                || (notifyWhileDragging && action == MotionEvent.ACTION_MOVE))) {
            listener.onRangeSeekBarValuesChanged(this, absoluteMinValue, selectedMaxValue());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = thumbRadius(), y = getHeight() / 2f;
        float thumbX = (float) (radius + normalizedMaxValue * (getWidth() - 2 * radius));
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        canvas.drawLine(radius, y, thumbX, y, paint);
        canvas.drawCircle(thumbX, y, radius, paint);
    }
}
