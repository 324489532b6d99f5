/*
 * Checks the saved-videos screen against three files written into VideoSettings.videoDir before
 * the activity is built. The tests cover the newest-first order by modification time, a row's
 * duration and size text, deleting after a confirmation, playing through VideoPlayerActivity, and
 * sharing through a chooser. setUp gives each file a size, a modification time and a duration
 * registered with the shadow MediaMetadataRetriever, so every expected string follows from those
 * numbers. Rows are read through findViewHolderForAdapterPosition, so the looper must be idled
 * after setup for the list to lay them out.
 */
package vide.video.maker.editor.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import vide.video.maker.editor.R;
import vide.video.maker.editor.utils.VideoSettings;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    private MyVideoActivity activity;
    private RecyclerView list;

    /** Three videos: old.mp4 (65 s, 1.5 MB), new.mp4 (5 s, 0.5 MB) and mid.mp4, written in that order of age. */
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.addExternalDir("external");
        // The static field is set before the activity is built, so the listing it makes on
        // creation looks in this directory.
        VideoSettings.videoDir = RuntimeEnvironment.getApplication().getExternalMediaDirs()[0] + "/Vide Video/";
        new File(VideoSettings.videoDir).mkdirs();
        // Sizes are in KB and times in ms since the epoch: old is oldest, mid is in between and
        // new is newest, whatever the order of writing.
        video("old.mp4", 1536, 1_000_000_000L, "65000");
        video("new.mp4", 512, 3_000_000_000L, "5000");
        video("mid.mp4", 1024, 2_000_000_000L, "3000");
        // No storage permission is granted: from Android 11 on an app targeting it never gets one.
        activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_myvideolist);
        // Lets posted layout and loading work finish, so view holders exist before any test reads
        // a row.
        idle();
    }

    private void video(String name, int kb, long modified, String durationMs) throws Exception {
        File file = new File(VideoSettings.videoDir, name);
        Files.write(file.toPath(), new byte[kb * 1024]);
        // setLastModified fixes the age used for sorting, independent of when the bytes were
        // written.
        file.setLastModified(modified);
        // The shadow retriever answers only for this exact path string, so the activity must query
        // the same path.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int row, int id) {
        // findViewHolderForAdapterPosition returns a holder only for a row that has been laid out,
        // so the row must be on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheVideosNewestFirstWithDurationAndSize() {
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("new.mp4", text(0, R.id.tv_title));
        assertEquals("mid.mp4", text(1, R.id.tv_title));
        assertEquals("old.mp4", text(2, R.id.tv_title));
        // 65000 ms is 65 s, shown as 01:05, and 1536 KB is 1536 / 1024 = 1.5 MB.
        assertEquals("01:05", text(2, R.id.tv_time));
        assertEquals("1.5 MB", text(2, R.id.tv_size));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsRow() {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The file must survive the first click and go only once the positive button is pressed.
        assertTrue(new File(VideoSettings.videoDir, "new.mp4").exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the list update that follows the deletion is laid out before row 0 is read.
        idle();
        assertFalse(new File(VideoSettings.videoDir, "new.mp4").exists());
        assertEquals(2, list.getAdapter().getItemCount());
        // Removing new.mp4 from the top shifts mid.mp4 up to row 0.
        assertEquals("mid.mp4", text(0, R.id.tv_title));
    }

    @Test
    public void tapPlaysTheVideoAndShareSendsIt() throws Exception {
        String path = VideoSettings.videoDir + "new.mp4";
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_myvideo).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(path, play.getStringExtra("VideoPath"));
        // The started intent is replayed into a real VideoPlayerActivity, to check that it opens
        // and starts that same path.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_video_menu).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Without the read grant, the app receiving the share could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the activity's own resolver shows that the stream URI yields the file's
        // exact bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
        }
    }
}
