package app.video.maker.core.photoeditor;

import android.view.View;

/** Reports the editor's overlays being added, removed, touched and tapped. */
public interface PhotoEditorListener {

    /** A text overlay was tapped; rootView is the overlay to pass back to PhotoEditor.editText. */
    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onAddViewListener(ViewItem viewItem, int numberOfAddedViews);

    void onRemoveViewListener(ViewItem viewItem, int numberOfAddedViews);

    void onStartViewChangeListener(ViewItem viewItem);

    void onStopViewChangeListener(ViewItem viewItem);
}
