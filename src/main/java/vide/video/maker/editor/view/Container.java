/*
 * Sizes a frame to the aspect ratio stored in the shared VideoSettings. It takes one side from the
 * parent's measure spec, derives the other from the ratio, then passes both to the parent class as
 * exact sizes, whatever mode the parent asked for.
 */
package vide.video.maker.editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import vide.video.maker.editor.utils.VideoSettings;

public class Container  extends FrameLayout {
    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A width of 16 keeps the given width: 1080 at 16:9 gives a height of 1080 * 9 / 16 = 607,
        // truncated by integer division.
        if (VideoSettings.aspectWidth == 16) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(VideoSettings.aspectHeight * width / VideoSettings.aspectWidth, MeasureSpec.EXACTLY));
        } else if (VideoSettings.aspectWidth == 9) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(VideoSettings.aspectWidth * height / VideoSettings.aspectHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(VideoSettings.aspectHeight * width / VideoSettings.aspectWidth, MeasureSpec.EXACTLY));

        }
    }
}
