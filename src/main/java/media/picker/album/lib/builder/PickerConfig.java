package media.picker.album.lib.builder;

/**
 * The album picker's settings, one instance for the app. PickerHelper.createAlbum fills them in
 * before the picker screen opens.
 */
public class PickerConfig {

    private static PickerConfig instance;

    /** A camera cell in front of the photos; the picker here has none, so it stays unread. */
    public boolean showCamera;
    /** Thumbnails through Glide, the only loader the picker has. */
    public boolean useGlide;

    public static PickerConfig getInstance() {
        if (instance == null) {
            instance = new PickerConfig();
        }
        return instance;
    }
}
