package app.video.maker.core.photoeditor;

import android.graphics.Color;
import android.widget.TextView;

/** The style a text overlay takes: for now its colour. */
public class TextStyleBuilder {

    private int textColor = Color.WHITE;

    public void setTextColor(int color) {
        textColor = color;
    }

    void applyStyle(TextView textView) {
        textView.setTextColor(textColor);
    }
}
