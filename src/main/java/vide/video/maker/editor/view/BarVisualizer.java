/*
 * Draws an audio-style visualizer from an array of per-band heights, either as vertical lines
 * across the view or as spokes around a circle. Callers push new amplitudes through
 * updateAmplitudes, which eases the stored heights toward them and requests a redraw. onDraw then
 * reads the first bandCount heights. Shape and alignment are read from the shared VideoSettings
 * fields on every draw. The setters change paint and geometry fields but do not invalidate, so
 * their effect shows only on the next redraw.
 */
package vide.video.maker.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import vide.video.maker.editor.R;
import vide.video.maker.editor.utils.VideoSettings;

public class BarVisualizer extends View {

    /**
     * Smoothed heights for up to 256 bands, each starting at 0.01. onDraw indexes this array by
     * band, so bandCount must stay at or below 256.
     */
    public float[] barHeights;
    /**
     * Holds the last amplitude array passed in, by reference rather than as a copy.
     */
    public float[] targetHeights;
    /**
     * Multiplier that turns a stored height times the view height into a line length in pixels.
     */
    public float maxHeightScale;
    public int barColor;
    public int bandCount;
    public int angle;
    /**
     * Circle radius as a percentage of view width, used only in circular mode.
     */
    public float radius;
    /**
     * Seven gradient stops, which LinearGradient spreads evenly because no positions are given.
     */
    public int[] gradientColors = {Color.RED, Color.parseColor("#FFA500"), Color.YELLOW, Color.GREEN, Color.BLUE,
            Color.parseColor("#4B0082"), Color.parseColor("#EE82EE")};
    public Paint paint;
    public BarVisualizer(Context context) {
        super(context);
        initialize();
    }

    public BarVisualizer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BarVisualizer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public final void initialize() {

        barColor = getResources().getColor(R.color.visualizer_bar);
        bandCount = 64;

        paint = new Paint();
        paint.setColor(barColor);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);

        barHeights = new float[256];
        for (int i = 0; i < 256; i++){
            barHeights[i] = 0.01f;
        }

        // Default scale, close to what setMaxHeight(20) would give: 20 * 0.0001 / 2 = 0.001.
        maxHeightScale = 0.0009999999f;
        radius = 25f;
        angle = 360;

    }

    /**
     * With the shared gradient flag on, the shader spans x = 0 to width and mirrors beyond it.
     * Otherwise the shader is cleared so the solid colour shows.
     */
    public void applyColor(int width , int color){
        if (VideoSettings.gradientEnabled){
            LinearGradient hslGradient = new LinearGradient(0, 0, width, 0, gradientColors, null, Shader.TileMode.MIRROR);
            paint.setShader(hslGradient);
        }else {
            paint.setShader(null);
            paint.setColor(color);
        }
    }

    /**
     * A non-null array needs at least 256 entries or the loop throws. Null is treated as silence
     * and replaced by the 0.01 floor.
     */
    public void updateAmplitudes(float[] amplitudes){
        if (amplitudes == null){
            amplitudes = new float[256];
            for (int i = 0; i < 256; i ++){
                amplitudes[i] = 0.01f;
            }
        }
        targetHeights = amplitudes;
        for(int i = 0; i < 256; i ++){
            // A rising bar jumps halfway to its target: 0.2 heading toward 1.0 becomes 0.6.
            if(targetHeights[i] >= barHeights[i]){
                barHeights[i] = barHeights[i] + ((targetHeights[i] - barHeights[i])/ 2);
            }else{
                // A falling bar also moves halfway, then drops a further 0.01 while it is above
                // the floor: 1.0 heading toward 0.2 gives 0.6, then 0.59.
                barHeights[i] = targetHeights[i] + ((barHeights[i] - targetHeights[i]) /2);
                if (barHeights[i] > 0.01f){
                    barHeights[i] = barHeights[i] - 0.01f;
                }
            }
        }
        // Schedules onDraw so the new heights are shown.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // cx is circle center x and cy is circle center y
        int width = getWidth();
        int cx = getWidth() / 2;
        int height = getHeight();
        int cy = getHeight() / 2;
        // Ring radius in pixels: a width of 800 with radius 25 gives 200.
        float rr = getWidth()* (radius/ 100);

        for(int i = 0; i < bandCount; i++){
            // Shape 0 draws straight bars; any other value draws the circle.
            if (VideoSettings.visualizerShape == 0){

                // Each band owns a slot width / bandCount pixels wide, and its line sits at the
                // slot's midpoint. With width 640 and 64 bands the slot is 10 px, so band 3 sits
                // at x = 35.
                float left = ((float) width / bandCount) * i;
                float right = left + ((float)width / bandCount)/2;
                float stopX = (right);

                // Alignment 0 hangs bars down from the top edge, 1 mirrors them up and down from
                // the centre line, and 2 raises them from the bottom. Any other value draws
                // nothing.
                if (VideoSettings.visualizerAlignment == 0) {
                    float bottom = 0;
                    // Line length is value * view height * scale: a value of 100, view height 1000
                    // and scale 0.005 give 500 px.
                    float stopY = bottom + (barHeights[i] * ((float) height) * maxHeightScale);
                    canvas.drawLine(stopX, bottom, stopX, stopY, paint);
                }else if (VideoSettings.visualizerAlignment == 1) {
                    float bottom = cy;
                    float stopY = bottom + (barHeights[i] * ((float) height) * maxHeightScale);
                    canvas.drawLine(stopX, bottom, stopX, stopY, paint);
                    float bottomc = cy - (barHeights[i] * ((float) height) * maxHeightScale);
                    float stopYc = cy;
                    canvas.drawLine(stopX, bottomc, stopX, stopYc, paint);
                }else if (VideoSettings.visualizerAlignment == 2){
                    float bottom = height;
                    float stopY = bottom - (barHeights[i] * ((float) height) * maxHeightScale);
                    canvas.drawLine(stopX, stopY, stopX, bottom, paint);
                }
            }else {

                // Bands are spread over angle degrees, starting on the positive x axis. With 360
                // degrees and 64 bands that is 5.625 degrees per band, and because screen y grows
                // downward they advance clockwise.
                double degrees = ((float)angle/ bandCount) * i;
                // Alignment 0 grows spokes outward from the ring, 1 grows them both outward and
                // inward, and 2 grows them inward only.
                if (VideoSettings.visualizerAlignment == 0) {
                    float xN = cx + (float) Math.cos(Math.toRadians(degrees)) * rr;
                    float yN = cy + (float) Math.sin(Math.toRadians(degrees)) * rr;
                    float xM = cx + (rr + (barHeights[i] * ((float) height) * maxHeightScale)) * (float) Math.cos(Math.toRadians(degrees));
                    float yM = cy + (rr + (barHeights[i] * ((float) height) * maxHeightScale)) * (float) Math.sin(Math.toRadians(degrees));
                    canvas.drawLine(xN, yN, xM, yM, paint);
                }else if (VideoSettings.visualizerAlignment == 1) {
                    float xN = cx + (float) Math.cos(Math.toRadians(degrees)) * rr;
                    float yN = cy + (float) Math.sin(Math.toRadians(degrees)) * rr;
                    float xM = cx + (rr + (barHeights[i] * ((float) height) * maxHeightScale)) * (float) Math.cos(Math.toRadians(degrees));
                    float yM = cy + (rr + (barHeights[i] * ((float) height) * maxHeightScale)) * (float) Math.sin(Math.toRadians(degrees));
                    canvas.drawLine(xN, yN, xM, yM, paint);

                    float xNc = cx + (float) Math.cos(Math.toRadians(degrees)) * rr;
                    float yNc = cy + (float) Math.sin(Math.toRadians(degrees)) * rr;
                    // Inward spoke; a length greater than rr carries it past the centre to the
                    // opposite side.
                    float xMc = cx + (rr - (barHeights[i] * ((float) height) * maxHeightScale)) * (float) Math.cos(Math.toRadians(degrees));
                    float yMc = cy + (rr - (barHeights[i] * ((float) height) * maxHeightScale)) * (float) Math.sin(Math.toRadians(degrees));
                    canvas.drawLine(xNc, yNc, xMc, yMc, paint);
                }else if (VideoSettings.visualizerAlignment == 2){
                    float xN = cx + (float) Math.cos(Math.toRadians(degrees)) * rr;
                    float yN = cy + (float) Math.sin(Math.toRadians(degrees)) * rr;
                    float xM = cx + (rr - (barHeights[i] * ((float) height) * maxHeightScale)) * (float) Math.cos(Math.toRadians(degrees));
                    float yM = cy + (rr - (barHeights[i] * ((float) height) * maxHeightScale)) * (float) Math.sin(Math.toRadians(degrees));
                    canvas.drawLine(xN, yN, xM, yM, paint);

                }

            }
        }
        super.onDraw(canvas);
    }

    /**
     * Sets the solid colour without clearing any shader set by applyColor.
     */
    public void setColor(int color){
        paint.setColor(color);
    }
    /**
     * Values above 256 overrun barHeights in onDraw; a value of zero draws nothing.
     */
    public void setFreqBand(int band){
        bandCount = band;
    }
    public void setStrockwidth(int width){
        paint.setStrokeWidth(width);
    }
    public void setRadious(int r){
        radius = r;
    }
    public void setMaxHeight(int maxheight){
        // 100 gives 100 * 0.01 * 0.01 / 2 = 0.005.
        maxHeightScale = (float)maxheight * 0.01f * 0.01f / 2;

    }

    /**
     * Degrees covered by the circular layout: 180 places all bands on a half circle.
     */
    public void setAngle(int a){
        angle = a;
    }

}
