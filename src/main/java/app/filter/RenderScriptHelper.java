package app.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Matrix4f;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.renderscript.ScriptIntrinsicLUT;
import android.renderscript.Type;

import java.util.function.BiConsumer;

/**
 * RenderScript steps of the filters. Each returns a new bitmap that starts as a copy of its input
 * and is then overwritten with the script's result.
 */
public class RenderScriptHelper {

    private static final int LUT_SIZE = 64;

    public RenderScript renderScript;

    public RenderScriptHelper(Context context) {
        renderScript = RenderScript.create(context);
    }

    /**
     * Builds a 64x64x64 colour cube from a 512x512 image of 8x8 tiles of 64x64: the tile index is
     * the blue level, and inside a tile x is red and y is green.
     */
    public Allocation createLutAllocation(Bitmap lut) {
        int width = lut.getWidth();
        int[] pixels = new int[width * lut.getHeight()];
        lut.getPixels(pixels, 0, width, 0, 0, width, lut.getHeight());

        int[] cube = new int[LUT_SIZE * LUT_SIZE * LUT_SIZE];
        for (int b = 0; b < LUT_SIZE; b++) {
            for (int g = 0; g < LUT_SIZE; g++) {
                for (int r = 0; r < LUT_SIZE; r++) {
                    int x = (b % 8) * LUT_SIZE + r;
                    int y = (b / 8) * LUT_SIZE + g;
                    int p = pixels[y * width + x];
                    // Bitmap ints are ARGB; a U8_4 cell is the bytes R, G, B, A, which is the
                    // little-endian int ABGR, so red and blue swap places.
                    cube[(b * LUT_SIZE + g) * LUT_SIZE + r] = (p & 0xff00ff00) | ((p >> 16) & 0xff) | ((p & 0xff) << 16);
                }
            }
        }

        Type type = new Type.Builder(renderScript, Element.U8_4(renderScript))
                .setX(LUT_SIZE).setY(LUT_SIZE).setZ(LUT_SIZE).create();
        Allocation allocation = Allocation.createTyped(renderScript, type);
        allocation.copyFromUnchecked(cube);
        return allocation;
    }

    public Bitmap applyLut(Bitmap bitmap, Allocation lut) {
        ScriptIntrinsic3DLUT script = ScriptIntrinsic3DLUT.create(renderScript, Element.U8_4(renderScript));
        script.setLUT(lut);
        return run(bitmap, script, script::forEach);
    }

    /** map holds 256 alpha, then 256 red, 256 green and 256 blue entries. */
    public Bitmap applyGradientMap(Bitmap bitmap, int[] map) {
        ScriptIntrinsicLUT script = ScriptIntrinsicLUT.create(renderScript, Element.U8_4(renderScript));
        for (int i = 0; i < 256; i++) {
            script.setAlpha(i, map[i]);
            script.setRed(i, map[256 + i]);
            script.setGreen(i, map[512 + i]);
            script.setBlue(i, map[768 + i]);
        }
        return run(bitmap, script, script::forEach);
    }

    /** Scales each colour channel around mid-grey: out = contrast * (in - 0.5) + 0.5. */
    public Bitmap adjustContrast(Bitmap bitmap, float contrast) {
        float offset = 0.5f * (1 - contrast);
        return colorMatrix(bitmap, contrast, offset);
    }

    /** Washes the colours out toward white, lifting black to level: out = (1 - level) * in + level. */
    public Bitmap fade(Bitmap bitmap, float level) {
        return colorMatrix(bitmap, 1 - level, level);
    }

    /** Gaussian blur; RenderScript's radius may not exceed 25, so larger levels blur at 25. */
    public Bitmap radialBlur(Bitmap bitmap, float level) {
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(Math.min(level, 25f));
        return run(bitmap, script, (in, out) -> {
            script.setInput(in);
            script.forEach(out);
        });
    }

    /** out = scale * in + add on red, green and blue (as 0..1 values); alpha stays. */
    private Bitmap colorMatrix(Bitmap bitmap, float scale, float add) {
        ScriptIntrinsicColorMatrix script = ScriptIntrinsicColorMatrix.create(renderScript);
        Matrix4f matrix = new Matrix4f();
        matrix.loadScale(scale, scale, scale);
        script.setColorMatrix(matrix);
        script.setAdd(add, add, add, 0);
        return run(bitmap, script, script::forEach);
    }

    /** Runs the script from the input into a copy of it, then frees the allocations and the script. */
    private Bitmap run(Bitmap bitmap, Script script, BiConsumer<Allocation, Allocation> forEach) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Allocation in = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation out = Allocation.createFromBitmap(renderScript, result);
        forEach.accept(in, out);
        out.copyTo(result);
        in.destroy();
        out.destroy();
        script.destroy();
        return result;
    }
}
