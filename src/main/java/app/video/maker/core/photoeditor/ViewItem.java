package app.video.maker.core.photoeditor;

/** The kinds of overlay the editor places. */
public enum ViewItem {
    TEXT,
    EMOJI,
    IMAGE
}
