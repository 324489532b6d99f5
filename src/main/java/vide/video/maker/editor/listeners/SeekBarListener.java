package vide.video.maker.editor.listeners;

/**
 * Receives the selected start and end of the music, in milliseconds.
 */
public interface SeekBarListener {
    void updateseekbarvalue(int min, int max);
}
