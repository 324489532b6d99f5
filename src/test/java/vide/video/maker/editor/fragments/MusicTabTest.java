/*
 * Tests the music tab of the create-video screen. It covers the song analysis that fills
 * VideoSettings.beatLevels and visualizerFrames at 30 entries per second, the range seek bar that
 * sets the span, the failure toast, closing the tab, and downloading an online track. Before each
 * test, openCreateScreen points the temp and video dirs at a temporary folder, saves a 72x128
 * image, builds CreateVideoActivity and takes the tab by fragment tag "1". use() goes through the
 * picker request and result as the Use button would, then waits on Backend.idleUntil until the
 * processing dialog closes. songsLast sets the length the shadow player reports, and each test
 * matches it to its song.
 */
package vide.video.maker.editor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import vide.video.maker.editor.Backend;
import vide.video.maker.editor.R;
import vide.video.maker.editor.activities.CreateVideoActivity;
import vide.video.maker.editor.activities.SelectMusicActivity;
import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

@RunWith(RobolectricTestRunner.class)
public class MusicTabTest {
    /**
     * The song files the backend stub serves, read here directly as local files.
     */
    private static final String SONGS = new File("stubs/backend/content/musicapi.example/music").getAbsolutePath() + "/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CreateVideoActivity activity;
    private CreatevideoMenuMusicFragment tab;

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Before
    public void openCreateScreen() {
        // Both dirs share one temporary folder, so downloaded and processed files are removed
        // after each test.
        VideoSettings.tempDir = VideoSettings.videoDir = folder.getRoot().getPath() + "/";
        VideoSettings.imagePath = VideoSettings.tempDir + "image.png";
        VideoSettings.aspectWidth = 9;
        VideoSettings.aspectHeight = 16;
        // Cleared so that the later wait for sourceBitmap sees one made for this activity, not one
        // left over from an earlier test.
        VideoSettings.sourceBitmap = null;
        // 72x128 has the 9:16 aspect set just above.
        AppUtils.saveBitmap(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888), VideoSettings.imagePath);
        activity = Robolectric.buildActivity(CreateVideoActivity.class).setup().get();
        tab = (CreatevideoMenuMusicFragment) activity.getSupportFragmentManager().findFragmentByTag("1");
    }

    /** Lets the player open any file, as a device's player would for a song of that length. */
    private static void songsLast(int ms) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Presses Select Song and returns the picker's request. */
    private Intent openPicker() {
        tab.getView().findViewById(R.id.ib_createvideo_menu_music_selectsong).performClick();
        // getNextStartedActivityForResult keeps the request code, so receiveResult can route the
        // result back to the same request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectMusicActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    /** Picks the song as the picker's Use button does, returns to the tab and waits for the processing. */
    private void use(String path) throws Exception {
        Intent picker = openPicker();
        // The picker itself is not run: the effect of its Use button is reproduced by setting
        // musicPath directly.
        VideoSettings.musicPath = path;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        // Processing counts as finished once the latest dialog is no longer showing.
        assertTrue(Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    private void drag(View bar, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        // Down, move and up at y = 5 inside the bar, with the x values in pixels relative to the
        // bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    @Test
    public void mp3AndWavGiveLevelsAndFramesForTheirWholeLength() throws Exception {
        songsLast(12000);
        use(SONGS + "Calm Tone.mp3");
        // 12 s at 30 entries per second is 360, with 3 allowed either way.
        assertEquals(12 * 30, VideoSettings.beatLevels.size(), 3);
        assertEquals(12 * 30, VideoSettings.visualizerFrames.size(), 3);
        // Each visualizer frame holds 256 values.
        assertEquals(256, VideoSettings.visualizerFrames.get(100).length);

        // 15.0 s at 44100 Hz, a whole number of blocks (GAPS.md 2); loud from 0 to 0.5 s, quiet to 1 s.
        songsLast(15000);
        use(SONGS + "Beat Pulse.wav");
        // For the wav file the count must be exactly 15 × 30 = 450.
        assertEquals(15 * 30, VideoSettings.beatLevels.size());
        assertEquals(15 * 30, VideoSettings.visualizerFrames.size());
        List<Integer> levels = VideoSettings.beatLevels;
        // At 30 per second, entry 7 falls at about 0.23 s, in the loud half, and entry 22 at about
        // 0.73 s, in the quiet half, so the first must exceed twice the second.
        assertTrue(levels.get(7) + " vs " + levels.get(22), levels.get(7) > 2 * levels.get(22));
    }

    @Test
    public void thumbsSetTheSpanTheVideoIsMadeOf() throws Exception {
        songsLast(12000);
        use(SONGS + "Calm Tone.mp3");
        // A song under 30 s is selected whole.
        assertEquals("00:00 00:12 Selected Duration : 00:12", tab.tv_mintime.getText() + " "
                + tab.tv_maxtime.getText() + " " + tab.tv_selectedduration.getText());

        // The left thumb dragged to the middle stops 10 s before the right one.
        drag(tab.rangeSeekBar, 0, tab.rangeSeekBar.getWidth() / 2f);
        // The start reads 00:02, which is 12 s minus the 10 s gap, not the 6 s that the bar's
        // middle would give.
        assertEquals("00:02 00:12 Selected Duration : 00:10", tab.tv_mintime.getText() + " "
                + tab.tv_maxtime.getText() + " " + tab.tv_selectedduration.getText());
        // Playback keeps inside the span: 11 s after the move it is about 1 s past the start again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Playback starts at 2 s, and 2 + 11 = 13 s passes the 12 s end, so it wraps to about 13 −
        // 10 = 3 s, inside the checked range of 2 to 4 s.
        int position = CreateVideoActivity.mediaPlayer.getCurrentPosition();
        assertTrue("at " + position, position >= 2000 && position < 4000);

        // Waits for sourceBitmap, which setup cleared, before choosing the menu item.
        assertTrue(Backend.idleUntil(() -> VideoSettings.sourceBitmap != null));
        // Choosing this item commits the selected span into startSeconds and durationSeconds.
        shadowOf(activity).clickMenuItem(R.id.round);
        assertEquals(2, VideoSettings.startSeconds);
        assertEquals(10, VideoSettings.durationSeconds);
    }

    @Test
    public void songThatCannotBeProcessedShowsTheToast() throws Exception {
        // The file holds real bytes, but none form a wav header.
        File song = folder.newFile("Broken.wav");
        Files.write(song.toPath(), "not a song".getBytes());
        // The player would open it, as it does a wav kind the reader lacks: the reader's failure alone must show.
        songsLast(5000);
        use(song.getPath());
        // The expected text matches the app's toast exactly, as written.
        assertEquals("Audio processing failed, Plese select diffrent audio.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeHidesTheTab() {
        tab.getView().findViewById(R.id.ib_createvideo_menu_music_close).performClick();
        // Idles so the fragment transaction that hides the tab has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.isHidden());
    }

    @Test
    public void onlineTrackIsDownloadedIntoTempDirThenProcessed() throws Exception {
        Backend.start();
        AppUtils.fetchPublicKey(activity);
        assertTrue(Backend.idleUntil(() -> !VideoSettings.publicKey.isEmpty()));
        songsLast(11000);
        Intent request = openPicker();
        // The picker is built from the tab's own request, so its result can be fed back under that
        // same request.
        SelectMusicActivity picker = Robolectric.buildActivity(SelectMusicActivity.class, request).setup().get();
        picker.music_tablayout.getTabAt(1).select();
        RecyclerView list = picker.musicOnlineFragment.rv_onlinemusiclist;
        // Waits until the stub's three tracks are laid out as rows.
        assertTrue(Backend.idleUntil(() -> list.getChildCount() == 3));
        // The rows are sorted by name: Beat Pulse, Calm Tone, Soft Chord.
        list.getChildAt(2).findViewById(R.id.play_button).performClick();
        // Waits for the Use button, which the test expects to show once the track has loaded.
        assertTrue(Backend.idleUntil(() -> list.getChildAt(2).findViewById(R.id.use_button).isShown()));
        list.getChildAt(2).findViewById(R.id.use_button).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result back to the create screen, which starts the download.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), null);

        // The host's part of the download (the first id is 0): the file at the request's destination, then the broadcast.
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request download = shadowOf(downloads).getRequest(0);
        // The destination the app chose, which must lie directly inside the temporary folder.
        File file = new File(shadowOf(download).getDestination().getPath());
        assertEquals(folder.getRoot(), file.getParentFile());
        // The shadow DownloadManager fetches nothing, so the test places the file itself before
        // reporting success.
        Files.copy(Paths.get(SONGS + "Soft Chord.mp3"), file.toPath());
        shadowOf(download).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The extra carries id 0, the id of the request read above.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        assertTrue(Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // 11 s at 30 entries per second is 330, with 3 allowed either way.
        assertEquals(11 * 30, VideoSettings.beatLevels.size(), 3);
        assertEquals(View.VISIBLE, tab.ll_songdetails.getVisibility());
    }
}
