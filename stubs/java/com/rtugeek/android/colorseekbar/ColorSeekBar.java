// A small stand-in for the rtugeek ColorSeekBar widget, which is not rebuilt here.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour strip. Touching or dragging picks the colour under the finger, mixed between
 * the two neighbouring colours of the strip, and reports it with its position (0..100).
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {

        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float position;
    private int color = COLORS[0];
    private OnColorChangeListener listener;

    /**
     * The library reads its own layout attributes, such as its colour seeds, but this stub passes
     * attrs only to View and ignores them, so the strip here is always the fixed colours of
     * COLORS.
     */
    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * getResources().getDisplayMetrics().density;
        thumbPaint.setStrokeWidth(radius / 4);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            position = Math.max(0, Math.min(1, (event.getX() - radius) / (getWidth() - 2 * radius)));
            float f = position * (COLORS.length - 1);
            int i = Math.min((int) f, COLORS.length - 2);
            float t = f - i;
            int a = COLORS[i];
            int b = COLORS[i + 1];
            color = Color.rgb(mix(Color.red(a), Color.red(b), t), mix(Color.green(a), Color.green(b), t),
                    mix(Color.blue(a), Color.blue(b), t));
            invalidate();
            listener.onColorChangeListener(Math.round(position * 100), 255, color);
        }
        return true;
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(3 * radius), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        stripPaint.setShader(new LinearGradient(radius, 0, w - radius, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawRect(radius, y - radius / 3, getWidth() - radius, y + radius / 3, stripPaint);
        float x = radius + (getWidth() - 2 * radius) * position;
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(color);
        canvas.drawCircle(x, y, radius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, y, radius, thumbPaint);
    }
}
