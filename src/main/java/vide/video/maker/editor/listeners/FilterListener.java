package vide.video.maker.editor.listeners;

/**
 * Tells the preview which filter id was chosen.
 */
public interface FilterListener {
    void updateFilter(int mFilterAdjusterIndex);
}
