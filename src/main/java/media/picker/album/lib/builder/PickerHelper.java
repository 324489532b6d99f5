package media.picker.album.lib.builder;

import android.app.Activity;
import android.content.Intent;

import com.bumptech.glide.Glide;

import media.picker.album.lib.ui.AlbumPickerActivity;

/**
 * Opens the album picker. The picker returns the chosen photo as an ArrayList of Photo under
 * AlbumPickerActivity.KEY_RESULT ("keyOfEasyPhotosResult").
 */
public class PickerHelper {

    private final Activity activity;

    private PickerHelper(Activity activity) {
        this.activity = activity;
    }

    /** Sets up Glide ahead of time, so the picker's first thumbnails don't wait for it. */
    public static void init(Activity activity) {
        Glide.get(activity);
    }

    public static PickerHelper createAlbum(Activity activity, boolean showCamera, boolean useGlide, PickerConfig config) {
        return new PickerHelper(activity);
    }

    /** The picker's result comes back to the activity's onActivityResult with this code. */
    public void start(int requestCode) {
        activity.startActivityForResult(new Intent(activity, AlbumPickerActivity.class), requestCode);
    }
}
