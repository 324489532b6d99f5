package vide.video.maker.editor.listeners;

/**
 * Lets the music tab hide itself and report the selected range.
 */
public interface FragmentListener extends SeekBarListener {
    void hideFragmentinterface(String framentTag);
}
