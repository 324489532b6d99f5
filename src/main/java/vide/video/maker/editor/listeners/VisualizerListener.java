package vide.video.maker.editor.listeners;

/**
 * Tells the preview that a visualizer setting in VideoSettings changed.
 */
public interface VisualizerListener {
    void updateParameter();

    void updateFreqBank();

    void updateBarHeight();

    void updateStrockWidth();

    void updateAngle();

    void updateColor();

    void updateRainbow();

    void updateRadius();

    void updateRotation();
}
