/*
 * Exercises the music picker, which has an offline tab filled from MediaStore audio rows and an
 * online tab filled from the local Backend stub. The search test starts Backend, fetches the
 * public key and waits for it, then inserts three songs. It checks both lists before and after
 * filtering, that a first tap plays an online row, and that search still reaches the fragments
 * after the activity is recreated. The second test plays, pauses and plays an offline song, then
 * checks that Use stores its path in VideoSettings.musicPath and finishes with RESULT_OK. Backend
 * is stopped once, after every test in the class has run.
 */
package vide.video.maker.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.model.ThreeFieldHolder;
import vide.video.maker.editor.Backend;
import vide.video.maker.editor.R;
import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

@RunWith(RobolectricTestRunner.class)
public class SelectMusicActivityTest {

    @AfterClass
    public static void stopBackend() throws Exception {
        // Runs once after the class, so a server started by any test is stopped at the end.
        Backend.stop();
    }

    /** A song on the device, as MediaStore lists it; returns the path MediaStore gives it. */
    private static String addToDevice(String name, String durationMs) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        // RELATIVE_PATH places the row under Music/, and MediaStore derives from it the DATA path
        // this method returns.
        row.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        row.put(MediaStore.Audio.Media.DURATION, durationMs);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // DATA is read back because the second test compares it with the path the picker hands
        // out.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private static List<String> rows(ArrayList<ThreeFieldHolder> list) {
        List<String> rows = new ArrayList<>();
        for (ThreeFieldHolder item : list) {
            // Joining title and formatted duration lets one string comparison check both the order
            // and the formatting.
            rows.add(item.title + " " + item.duration);
        }
        return rows;
    }

    @Test
    public void searchFiltersBothLists() throws Exception {
        Backend.start();
        AppUtils.fetchPublicKey(Robolectric.buildActivity(Activity.class).get());
        assertTrue(Backend.idleUntil(() -> !VideoSettings.publicKey.isEmpty()));
        addToDevice("Morning Walk.mp3", "95000");
        addToDevice("Soft Rain.wav", "3725000");
        // Three songs are inserted, but only two are expected in the offline list below: the 5 s
        // voice note does not appear.
        addToDevice("Voice Note.m4a", "5000");

        SelectMusicActivity picker = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        // The online adaptor is set only after the Backend answers, so the wait guards the asserts
        // that read it.
        assertTrue(Backend.idleUntil(() -> picker.musicOnlineFragment.selectMusicOnlineAdaptor != null));
        // 95000 ms is 1 min 35 s, giving 00:01:35, and 3725000 ms is 1 h 2 min 5 s, giving
        // 01:02:05.
        assertEquals("[Morning Walk.mp3 00:01:35, Soft Rain.wav 01:02:05]", rows(picker.musicOfflineFragment.selectmusicAdaptor.arrayList).toString());
        assertEquals("[Beat Pulse 00:00:15, Calm Tone 00:00:12, Soft Chord 00:00:11]", rows(picker.musicOnlineFragment.selectMusicOnlineAdaptor.arrayList).toString());

        // The capitalised "SOFT" still matches Soft Rain and Soft Chord, so the filter has to
        // ignore case.
        picker.toolbar_search.setText("SOFT");
        assertEquals("[Soft Rain.wav 01:02:05]", rows(picker.musicOfflineFragment.selectmusicAdaptor.arrayList).toString());
        assertEquals("[Soft Chord 00:00:11]", rows(picker.musicOnlineFragment.selectMusicOnlineAdaptor.arrayList).toString());

        // Clearing the text must restore both full lists, 2 offline and 3 online.
        picker.toolbar_search.setText("");
        assertEquals(2, picker.musicOfflineFragment.selectmusicAdaptor.getItemCount());
        assertEquals(3, picker.musicOnlineFragment.selectMusicOnlineAdaptor.getItemCount());

        // The first tap on an online row plays it, with the player failing on a wrong-state call.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        shadowOf(picker.musicOnlineFragment.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Idles first so the online rows are laid out before getChildAt(0) is called.
        shadowOf(Looper.getMainLooper()).idle();
        picker.musicOnlineFragment.rv_onlinemusiclist.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.musicOnlineFragment.mediaPlayer.isPlaying());
        // Once the track is playing, the fragment's dialog must already be closed.
        assertFalse(picker.musicOnlineFragment.mDialog.isShowing());

        // After a rotation the search reaches the pages on screen.
        ActivityController<SelectMusicActivity> controller = Robolectric.buildActivity(SelectMusicActivity.class).setup().recreate();
        // recreate() replaces the activity with a new instance restored from saved state, and that
        // new instance is the one tested from here on.
        SelectMusicActivity turned = controller.get();
        // The restored search text already sets an adapter, so wait for the songs themselves.
        assertTrue(Backend.idleUntil(() -> turned.musicOnlineFragment.songListDataModels != null));
        // The typed text must reach the fragments attached to the new activity, not those of the
        // destroyed one.
        turned.toolbar_search.setText("SOFT");
        // The offline list is found through the view pager's own views, meaning the page actually
        // shown, rather than through a fragment field.
        RecyclerView offline = turned.findViewById(R.id.music_viewpager).findViewById(R.id.rv_offlinemusiclist);
        assertEquals(1, offline.getAdapter().getItemCount());
        assertEquals("[Soft Chord 00:00:11]", rows(turned.musicOnlineFragment.selectMusicOnlineAdaptor.arrayList).toString());
    }

    @Test
    public void playPausesAndUseReturnsTheSong() {
        String path = addToDevice("Morning Walk.mp3", "95000");
        // 95000 ms matches the duration stored in MediaStore, so the player reports the same
        // length as the row.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        SelectMusicActivity picker = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        RecyclerView list = picker.musicOfflineFragment.rv_offlinemusiclist;
        View play = list.getChildAt(0).findViewById(R.id.play_button);
        // A device throws on a call in the wrong state (stop on a new player); so does this run.
        shadowOf(picker.musicOfflineFragment.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

        // The first tap starts playback.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.musicOfflineFragment.mediaPlayer.isPlaying());
        // Looked up again rather than reused, so the click goes to the view now in row 0.
        play = list.getChildAt(0).findViewById(R.id.play_button);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.musicOfflineFragment.mediaPlayer.isPlaying());
        // While the song is paused, the Use button is not shown.
        assertFalse(list.getChildAt(0).findViewById(R.id.use_button).isShown());
        // A third tap plays the song again before Use is pressed.
        list.getChildAt(0).findViewById(R.id.play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        list.getChildAt(0).findViewById(R.id.use_button).performClick();
        // The song comes back through the static musicPath, not through result data.
        assertEquals(path, VideoSettings.musicPath);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }
}
