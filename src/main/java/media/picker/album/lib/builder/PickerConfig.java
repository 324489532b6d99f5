package media.picker.album.lib.builder;

/**
 * The album picker's settings, one instance for the app. The picker here has no camera cell and
 * loads thumbnails through Glide alone, so it keeps no setting.
 */
public class PickerConfig {

    private static PickerConfig instance;

    public static PickerConfig getInstance() {
        if (instance == null) {
            instance = new PickerConfig();
        }
        return instance;
    }
}
