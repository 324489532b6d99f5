package vide.video.maker.editor.listeners;

/**
 * Tells the preview that the colour filter in VideoSettings changed.
 */
public interface ColorFilterListener {
    void updateColorFilter();
}
