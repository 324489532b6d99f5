/*
 * Follows ImageSelectActivity's two ways into ImageEditActivity under Robolectric. The album path
 * adds a PNG to the media store, opens the album picker the activity starts, taps the first photo
 * and hands the picker's result back by hand, as Robolectric records started activities instead of
 * running them; the camera path grants the permission, checks the capture intent and returns a
 * bitmap in its result. Both then read the intent the activity starts next.
 */
package vide.video.maker.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

import media.picker.album.lib.ui.AlbumPickerActivity;
import vide.video.maker.editor.R;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {

    private ImageSelectActivity start() {
        ImageSelectActivity activity = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        // Drains the main looper so work posted during setup is done before any click.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Adds a PNG to the media store (Robolectric's FakeMediaProvider) and returns its file path. */
    private String addImage() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The insert returns the new row's URI; writing a 40x20 PNG through it gives the entry
        // real image content.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The DATA column holds the file path, which the editor intent is expected to carry.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void albumTapSendsThePathToTheEditor() throws Exception {
        // Added before the activity starts, so the picker's query can find it.
        String path = addImage();
        ImageSelectActivity activity = start();
        activity.findViewById(R.id.image_select_bottom_holder).performClick();
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());

        // Built by hand from the recorded intent, since the shadow only records the start.
        AlbumPickerActivity picker = Robolectric.buildActivity(AlbumPickerActivity.class, pickerIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = picker.findViewById(R.id.rv_album_photos);
        // Position 0 holds the ad row, so the photo sits at position 1; the ad frame must already
        // hold a child view.
        assertTrue("the ad row is filled", ((ViewGroup) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adFrame)).getChildCount() > 0);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing a photo must set a result and finish the picker.
        assertTrue(picker.isFinishing());

        // The picker's result code and intent are delivered as the answer to pickerIntent, which
        // runs the activity's result handling.
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals(path, editIntent.getStringExtra("BitmapImagePath"));
    }

    @Test
    public void cameraBitmapGoesToTheEditor() {
        // Granted before start so the top holder's click can start the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ImageSelectActivity activity = start();
        activity.findViewById(R.id.image_select_top_holder).performClick();
        Intent cameraIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cameraIntent.getAction());

        // The camera's picture arrives as a Bitmap under the "data" extra, and the editor must
        // then get a Bitmap under BitmapImage rather than a path.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(cameraIntent, Activity.RESULT_OK, data);
        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editIntent.getComponent().getClassName());
        assertTrue(editIntent.getParcelableExtra("BitmapImage") instanceof Bitmap);
    }
}
