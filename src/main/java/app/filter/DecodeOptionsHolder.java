/*
 * Builds one BitmapFactory.Options that decodes to ARGB_8888 with no density scaling and no
 * dithering, kept in a public field.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DecodeOptionsHolder {

    public BitmapFactory.Options decodeOptions;

    public DecodeOptionsHolder(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        decodeOptions = options;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        options.inDither = false;
    }
}
