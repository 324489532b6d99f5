/*
 * Static bitmap helpers that each draw into a new bitmap and only read their inputs: a fixed grey
 * tint, a layer blend, a random checker texture and a radial vignette. Each result is sized from
 * its first or only source, and uses the source's config except the checker, which is ARGB_8888.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.Nullable;

public class BitmapEffects {

    public static Bitmap applyTint(Bitmap src, float r, float g, float b) {
        Bitmap returnBm = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

        Canvas canvas = new Canvas(returnBm);
        Paint paint = new Paint();
        // Each colour channel becomes 0.33 of R+G+B plus 40, and alpha is kept. A pixel (90, 120,
        // 150) gives 0.33 × 360 + 40 ≈ 159 on all three channels, which is a brightened grey.
        paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                0.33f, 0.33f, 0.33f, 0, 40,
                0.33f, 0.33f, 0.33f, 0, 40,
                0.33f, 0.33f, 0.33f, 0, 40,
                0, 0, 0, 1, 0
        }));
        canvas.drawBitmap(src, 0, 0, paint);

        return returnBm;
    }

    public static Bitmap blendLayer(Bitmap background, Bitmap foreground, @Nullable PorterDuff.Mode mode, float opacity) {
        Bitmap bmOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(background, 0, 0, null);

        Paint paint = new Paint();
        // Opacity 0–1 becomes paint alpha, e.g. 0.5 → 127; with a null mode the foreground is
        // drawn with normal source-over at the origin, unscaled.
        paint.setAlpha((int) (255 * opacity));
        if (mode != null) {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        canvas.drawBitmap(foreground, 0, 0, paint);

        return bmOverlay;
    }

    public static Bitmap createCheckerPattern(boolean random, int w, int h) {
        int[] pix = new int[w * h];
        boolean isWhite = false;
        int idx = 0;

        // idx advances in array order while isWhite flips on every pixel, so stored entries
        // alternate between transparent 0 and an opaque random colour. Since the array is read row
        // by row, an even width gives alternating columns and an odd width gives a checkerboard.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (isWhite) {
                    pix[idx++] = 0;
                    isWhite = false;
                } else {
                    if (random) {
                        int color = Color.argb(255, (int) (Math.random() * 256), (int) (Math.random() * 256), (int) (Math.random() * 256));
                        pix[idx++] = color;
                    } else {
                        int grey = (int) (Math.random() * 256);
                        int color = Color.argb(255, grey, grey, grey);
                        pix[idx++] = color;
                    }
                    isWhite = true;
                }
            }
        }

        return Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap applyVignette(Bitmap source, float opacity) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, source.getConfig());
        Canvas canvas = new Canvas(output);

        canvas.drawBitmap(source, 0, 0, new Paint());

        // With strength 0 the radius is the longer side: for 400×300, 400 - 2*400/100*0/3 = 400.
        int vignetteStrength = 0;
        // Setting up vignette radius
        int radius = w < h ? h - 2 * h / 100 * vignetteStrength / 3 : w - 2 * w / 100 * vignetteStrength / 3;

        // Set up the vignette rectangle and location
        final Rect r = new Rect(0, 0, w, h);
        final RectF rf = new RectF(r);
        final float cx = r.centerX();
        final float cy = r.centerY();

        // Set Bitmap vignette shader and paint
        RadialGradient vShader = new RadialGradient(cx, cy, radius, 0x00000000,
                0xFF000000, Shader.TileMode.CLAMP);
        Paint p = new Paint();
        p.setShader(vShader);
        p.setAntiAlias(true);
        p.setDither(true);
        // The gradient runs from transparent at the centre to opaque black at the radius and stays
        // black beyond it; this alpha scales the whole overlay, e.g. 0.5 → 127.
        p.setAlpha((int) (opacity * 255));

        // Draw on target with applied vignette
        canvas.drawRect(rf, p);

        return output;
    }
}
