package vide.video.maker.editor.listeners;

/**
 * Tells the preview that the effect or the frame in VideoSettings changed.
 */
public interface EffectListener {
    void updateEffect();

    void updateFrame();
}
