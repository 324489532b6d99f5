// A small stand-in for the innovattic RangeSeekBar widget, which is not rebuilt here.
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs picking a range within 0..max, at least minRange wide. Only moves by touch
 * are reported to the listener; the setters clamp the value and stay silent.
 */
public class RangeSeekBar extends View {

    public interface SeekBarChangeListener {

        void onStartedSeeking();

        void onStoppedSeeking();

        void onValueChanged(int minThumbValue, int maxThumbValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int max = 100;
    private int minRange;
    private int minValue;
    private int maxValue = 100;
    private boolean draggingMin;
    private SeekBarChangeListener listener;

    /**
     * The library reads its own layout attributes from attrs, but this stub passes them only to
     * View and ignores them, so the bar always starts at max 100 with no minimum range until the
     * setters are called.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(radius / 2);
    }

    public void setMax(int max) {
        this.max = max;
        maxValue = Math.min(maxValue, max);
        minValue = Math.max(0, Math.min(minValue, maxValue - minRange));
        invalidate();
    }

    public void setMinRange(int minRange) {
        this.minRange = minRange;
    }

    public void setMinThumbValue(int value) {
        minValue = Math.max(0, Math.min(value, maxValue - minRange));
        invalidate();
    }

    public void setMaxThumbValue(int value) {
        maxValue = Math.min(max, Math.max(value, minValue + minRange));
        invalidate();
    }

    public int getMinThumbValue() {
        return minValue;
    }

    public int getMaxThumbValue() {
        return maxValue;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float xOf(int value) {
        return radius + (getWidth() - 2 * radius) * value / (float) max;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(x - xOf(minValue)) < Math.abs(x - xOf(maxValue));
                listener.onStartedSeeking();
                break;
            case MotionEvent.ACTION_MOVE:
                int value = Math.round((x - radius) / (getWidth() - 2 * radius) * max);
                if (draggingMin) {
                    setMinThumbValue(value);
                } else {
                    setMaxThumbValue(value);
                }
                listener.onValueChanged(minValue, maxValue);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onStoppedSeeking();
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(3 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawLine(xOf(minValue), y, xOf(maxValue), y, paint);
        canvas.drawCircle(xOf(minValue), y, radius, paint);
        canvas.drawCircle(xOf(maxValue), y, radius, paint);
    }
}
