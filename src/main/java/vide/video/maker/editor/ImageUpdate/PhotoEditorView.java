package vide.video.maker.editor.ImageUpdate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The image being edited, with the editor's overlays (FrameLayout children) on top. Once the image
 * is set, this view takes the image's shape inside the space it is given, so view and image stay
 * proportional, which the flattening relies on.
 */
public class PhotoEditorView extends RelativeLayout {

    private final ImageView source;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        source.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable image = source.getDrawable();
        if (image != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
            int imageWidth = image.getIntrinsicWidth(), imageHeight = image.getIntrinsicHeight();
            if (width * imageHeight > height * imageWidth) {
                width = height * imageWidth / imageHeight;
            } else {
                height = width * imageHeight / imageWidth;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
