/*
 * Applies a numbered photo filter to one or more bitmaps, reading LUT and gradient images by fixed
 * name from the app's private "filterimages" directory. Each filter id runs a short chain of
 * steps. Every step reads a given array and writes one new bitmap per index into the shared
 * outputBitmaps field, so a later step in a chain passes outputBitmaps as its input. Blend steps
 * lay the filtered result over the untouched inputs at an opacity, mixing original and effect.
 * Because results live in an instance field, one instance should run only one filter at a time.
 */
package app.filter;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.renderscript.Allocation;

import java.io.File;

public class FilterProcessor {

    public RenderScriptHelper renderHelper;
    public Context context;
    /**
     * Results of the current applyFilters call; replaced with a new array at the start of each
     * call and returned at its end.
     */
    public Bitmap[] outputBitmaps;

    public FilterProcessor(Context context) {
        this.context = context;
        renderHelper = new RenderScriptHelper(context);
        DecodeOptionsHolder decodeOptionsHolder = new DecodeOptionsHolder(context);
    }

    public Bitmap applyFilter(int id, int layer, Bitmap inputBitmap) {
        // Wraps the single bitmap in a one-element array and returns the first result.
        return applyFilters(id, layer, new Bitmap[]{inputBitmap})[0];
    }

    public Bitmap[] applyFilters(int id, int layer, Bitmap[] inputBitmaps) {
        // Sized to the input count; each step below fills index i from input i.
        outputBitmaps = new Bitmap[inputBitmaps.length];

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("filterimages", Context.MODE_PRIVATE);

        switch (id) {
            case 0:
            default: {
                // The input array itself is returned, so callers get back their own bitmaps rather
                // than copies.
                outputBitmaps = inputBitmaps;
                break;
            }
            case 1: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_fuji_etarna_250_kodak_2395.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 2: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_fuji_etarna_250_fuji_3510.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 3: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_soft_warming_look.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 4: {
                Bitmap gradmapBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/grad_black_white.png");
                applyGradientMap(inputBitmaps, gradmapBmp);
                // Inputs are the backgrounds and outputBitmaps the gradient-mapped foregrounds.
                // With equal lengths blendLayers reads slot i before overwriting it, so each
                // result is the original with the effect overlaid at 50%.
                blendLayers(inputBitmaps, outputBitmaps, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            }
            case 5: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_vintage.png");
                applyLut(inputBitmaps, lutBmp);
                applyVignette(outputBitmaps, 0.3f);
                break;
            }
            case 6: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_faded.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 7:
                break;
            case 8: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_crisp_winter.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 9: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_wintage.png");
                applyLut(inputBitmaps, lutBmp);
                // A null mode draws the LUT result over the original with normal blending at 70%
                // alpha, which weakens the LUT's effect.
                blendLayers(inputBitmaps, outputBitmaps, null, 0.7f);
                break;
            }
            case 10: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_retro_02.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 11: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_retro_01.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 12: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_deluts_armchair.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 13: {
                Bitmap gradmapBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/grad_white_ton.png");
                applyGradientMap(inputBitmaps, gradmapBmp);
                blendLayers(inputBitmaps, outputBitmaps, PorterDuff.Mode.SCREEN, 0.5f);
                break;
            }
            case 14: {
                Bitmap gradmapBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/grad_black_white.png");
                applyGradientMap(inputBitmaps, gradmapBmp);
                break;
            }
            case 15: {
                // The texture overlay runs first; contrast and then tint each take the previous
                // step's results from outputBitmaps.
                applyPatternOverlay(inputBitmaps, 15);
                applyContrast(outputBitmaps, 1.2f);
                applyTint(outputBitmaps, 0.05f);
                break;
            }
            case 16: {
                Bitmap gradmapBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/grad_1971.png");
                applyGradientMap(inputBitmaps, gradmapBmp);
                blendLayers(inputBitmaps, outputBitmaps, null, 0.6f);
                break;
            }
            case 17: {
                Bitmap gradmapBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/grad_fashion.png");
                applyGradientMap(inputBitmaps, gradmapBmp);
                blendLayers(inputBitmaps, outputBitmaps, PorterDuff.Mode.OVERLAY, 0.6f);
                break;
            }
            case 18:
                break;
            case 19: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_japanese_50.png");
                applyLut(inputBitmaps, lutBmp);
                blendLayers(inputBitmaps, outputBitmaps, null, 0.5f);
                break;
            }

            case 20: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_foggynight.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 21: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_futuristic.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 22: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_late_sunset.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 23: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_moonlight.png");
                applyLut(inputBitmaps, lutBmp);
                blendLayers(inputBitmaps, outputBitmaps, null, 0.8f);
                break;
            }
            case 24: {
                applyRadialBlur(inputBitmaps, 50.0f);
                break;
            }
            case 25: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_fuji_neopan_1600.png");
                applyLut(inputBitmaps, lutBmp);
                applyFade(outputBitmaps, 0.15f);
                break;
            }
            case 26: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_face_and_color_correction.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 27: {
                Bitmap gradmapBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/grad_duotone.png");
                applyGradientMap(inputBitmaps, gradmapBmp);
                break;
            }
            case 28: {
                Bitmap gradmapLutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_perpetua_grad.png");
                // The gradient image is scaled to the first input's size and overlaid on every
                // input at 30%; the second image is then applied as a LUT to those blended
                // results.
                applyLutBlended(inputBitmaps, gradmapLutBmp, PorterDuff.Mode.OVERLAY, 0.3f);

                Bitmap maskBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_perpetua.png");
                applyLut(outputBitmaps, maskBmp);
                break;
            }
            case 29: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_mountain.png");
                applyLut(inputBitmaps, lutBmp);
                applyFade(outputBitmaps, 0.15f);
                applyVignette(outputBitmaps, 0.5f);
                break;
            }
            case 30: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_hipster.png");
                applyLut(inputBitmaps, lutBmp);
                applyFade(outputBitmaps, 0.15f);
                break;
            }
            case 31: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_pastel_v2.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 32: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_mellow.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 33: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_light_and_dark.png");
                applyLut(inputBitmaps, lutBmp);
                break;
            }
            case 34: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_bright_white.png");
                applyLut(inputBitmaps, lutBmp);
                applyFade(outputBitmaps, 0.15f);
                break;
            }
            case 35: {
                Bitmap lutBmp = BitmapFactory.decodeFile(directory.getAbsolutePath() + "/lut_forest.png");
                applyLut(inputBitmaps, lutBmp);
                applyFade(outputBitmaps, 0.15f);
                break;
            }
        }

        return outputBitmaps;
    }

    public final void applyLut(Bitmap[] inputBitmaps, Bitmap lutBmp) {
        // One allocation built from the LUT serves every input. Afterwards both the LUT bitmap and
        // the allocation are released, so callers must not use lutBmp again.
        Allocation alloc = renderHelper.createLutAllocation(lutBmp);

        for (int i = 0; i < inputBitmaps.length; i++) {
            outputBitmaps[i] = renderHelper.applyLut(inputBitmaps[i], alloc);
        }

        lutBmp.recycle();
        alloc.destroy();
    }

    public final void applyTint(Bitmap[] inputBitmaps, float opacity) {
        for (int i = 0; i < inputBitmaps.length; i++) {
            outputBitmaps[i] = BitmapEffects.applyTint(inputBitmaps[i], 1f, 1f, opacity);
        }
    }

    public final void applyLutBlended(Bitmap[] inputBitmaps, Bitmap lutBmp, PorterDuff.Mode mode, float opacity) {
        Bitmap[] tempBitmap = new Bitmap[1];
        // All layers share the first input's size, so the image is rescaled only when it differs.
        // The original is recycled only when scaling made a new bitmap, since createScaledBitmap
        // can return its argument.
        if (inputBitmaps[0].getWidth() != lutBmp.getWidth() || inputBitmaps[0].getHeight() != lutBmp.getHeight()) {
            tempBitmap[0] = Bitmap.createScaledBitmap(lutBmp, inputBitmaps[0].getWidth(), inputBitmaps[0].getHeight(), true);
            if (tempBitmap[0] != lutBmp) {
                lutBmp.recycle();
            }
        } else {
            tempBitmap[0] = lutBmp;
        }

        // A one-element array makes blendLayers reuse the same layer for every input. It can be
        // recycled afterwards because each blend draws into a new bitmap.
        blendLayers(inputBitmaps, tempBitmap, mode, opacity);

        tempBitmap[0].recycle();
    }

    public final void blendLayers(Bitmap[] inputBitmaps, Bitmap[] lutBmps, PorterDuff.Mode mode, float opacity) {
        // lutIdx cycles through the layers: three inputs with two layers use layers 0, 1, 0.
        int lutIdx = 0;

        for (int i = 0; i < inputBitmaps.length; i++) {
            Bitmap blendedBitmap = BitmapEffects.blendLayer(inputBitmaps[i], lutBmps[lutIdx], mode, opacity);
            outputBitmaps[i] = blendedBitmap;
            lutIdx++;
            if (lutIdx == lutBmps.length) {
                lutIdx = 0;
            }
        }
    }

    public final void applyContrast(Bitmap[] inputBitmaps, float contrast) {
        for (int i = 0; i < inputBitmaps.length; i++) {
            // Contrast, fade and radial blur each pass one bitmap at a time to renderHelper and
            // store the new bitmap at the same index.
            outputBitmaps[i] = renderHelper.adjustContrast(inputBitmaps[i], contrast);
        }
    }

    public final void applyGradientMap(Bitmap[] inputBitmaps, Bitmap grdmBmp) {
        int bmpW = grdmBmp.getWidth();
        int bmpH = grdmBmp.getHeight();
        int j = 0;
        int k = 256;
        int l = 512;
        int m = 768;
        // Four 256-entry blocks, indexed by gradient pixel position. The gradient image must hold
        // at most 256 pixels, e.g. 256×1, or later entries run into the next block or past the
        // array's end.
        int[] gmmap = new int[1024];
        int[] pixels = new int[bmpW * bmpH];
        grdmBmp.getPixels(pixels, 0, bmpW, 0, 0, bmpW, bmpH);

        // Packs the gradient's alpha, red, green and blue channels into consecutive 256-entry blocks
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // Pixel 10 with ARGB (255, 200, 100, 50) sets gmmap[10]=255, gmmap[266]=200,
            // gmmap[522]=100 and gmmap[778]=50.
            gmmap[i + j] = alpha;
            gmmap[i + k] = red;
            gmmap[i + l] = green;
            gmmap[i + m] = blue;
        }

        for (int i = 0; i < inputBitmaps.length; i++) {
            outputBitmaps[i] = renderHelper.applyGradientMap(inputBitmaps[i], gmmap);
        }

        // The gradient bitmap is recycled here, so the caller's reference must not be drawn again.
        grdmBmp.recycle();
    }

    public final void applyPatternOverlay(Bitmap[] inputBitmaps, int layer) {
        // The checker is built at half size and scaled up 2× with filtering, e.g. 1000×800 →
        // 500×400 → 1000×800. Each random cell then spans about 2×2 pixels, and the hard
        // transparent/grey alternation is smoothed. All inputs are assumed to match the first
        // input's size.
        Bitmap bmpTex = BitmapEffects.createCheckerPattern(false, inputBitmaps[0].getWidth() / 2, inputBitmaps[0].getHeight() / 2);
        Bitmap bmpTex2 = Bitmap.createScaledBitmap(bmpTex, inputBitmaps[0].getWidth(), inputBitmaps[0].getHeight(), true);
        // createScaledBitmap may return its argument, so the source is recycled only when a new
        // bitmap was made.
        if (bmpTex2 != bmpTex) {
            bmpTex.recycle();
        }
        for (int i = 0; i < inputBitmaps.length; i++) {
            // Overlay mode at alpha 51 (0.2 × 255), so the texture only lightly modulates each
            // image.
            outputBitmaps[i] = BitmapEffects.blendLayer(inputBitmaps[i], bmpTex2, PorterDuff.Mode.OVERLAY, 0.2f);
        }
        bmpTex2.recycle();
    }

    public final void applyFade(Bitmap[] inputBitmaps, float fadeLevel) {
        for (int i = 0; i < inputBitmaps.length; i++) {
            outputBitmaps[i] = renderHelper.fade(inputBitmaps[i], fadeLevel);
        }
    }

    public final void applyRadialBlur(Bitmap[] inputBitmaps, float blurLevel) {
        for (int i = 0; i < inputBitmaps.length; i++) {
            outputBitmaps[i] = renderHelper.radialBlur(inputBitmaps[i], blurLevel);
        }
    }

    public final void applyVignette(Bitmap[] inputBitmaps, float opacity) {
        for (int i = 0; i < inputBitmaps.length; i++) {
            // Opacity sets the vignette overlay's alpha, e.g. 0.3 → 76 and 0.5 → 127.
            outputBitmaps[i] = BitmapEffects.applyVignette(inputBitmaps[i], opacity);
        }
    }
}
