/*
 * Drives CreateVideoActivity under Robolectric on a 360x640 dp xhdpi screen, checking what each
 * tab changes on the preview and in VideoSettings. Each test first calls open, which resets the
 * static VideoSettings to a red 720x1280 image in a temporary folder, starts or stops Backend,
 * builds the activity and waits for the key fetch; close then destroys the activity unless the
 * test already did. Tabs are chosen through tapTab, which clicks the tab's button and drains the
 * main looper, and their fragments are found by tag through tab. List rows are reached through
 * row, and the music-driven tabs rely on playLoudSong having filled the beat and band data and
 * started the static player.
 */
package vide.video.maker.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import vide.video.maker.editor.Backend;
import vide.video.maker.editor.R;
import vide.video.maker.editor.fragments.CreateVideoMenuFilterFragment;
import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

/** The create screen's tabs, each chosen as a user does, with the backend stand-in serving the lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateVideoTabsTest {

    /**
     * A red far from grey and the test colours, so an untouched pixel reads exactly RED and a
     * tinted, filtered or drained one does not; red minus blue is 160 here, which the
     * colour-effect checks compare with 10 and 100.
     */
    private static final int RED = Color.rgb(200, 40, 40);

    /**
     * Holds the image file and the temp and video folders that open points VideoSettings at; JUnit
     * deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by open, which each test calls first; recreate swaps the activity it holds, which is why
     * the recreation test reads controller.get() again after it.
     */
    private ActivityController<CreateVideoActivity> controller;

    /** Ends the screen, and with it its timer, which works on the shared player. */
    @After
    public void close() {
        // withTheBackendDownTheListsOfferRetryUntilItIsBack destroys the activity itself to end
        // the filter poller, so close checks first rather than destroying twice.
        if (!controller.get().isDestroyed())
            controller.destroy();
    }

    /**
     * Opens the screen on a red 720x1280 image as ImageEditActivity leaves it, after the key fetch
     * the app makes at start, with the backend up or down.
     */
    private CreateVideoActivity open(boolean backendUp) throws Exception {
        // Backend is switched before the activity is built, so the key fetch and the tab lists
        // meet the chosen state from the start.
        if (backendUp) {
            Backend.start();
        } else {
            Backend.stop();
        }
        Bitmap image = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        image.eraseColor(RED);
        File file = folder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // VideoSettings fields are static and outlive each test, so every one the screen reads is
        // set here again; the 720x1280 size and 9:16 aspect match the written image.
        VideoSettings.imagePath = file.getPath();
        VideoSettings.tempDir = folder.newFolder("temp").getPath() + "/";
        VideoSettings.videoDir = folder.newFolder("video").getPath() + "/";
        VideoSettings.aspectWidth = 9;
        VideoSettings.aspectHeight = 16;
        VideoSettings.sizeWidth = 720;
        VideoSettings.sizeHeight = 1280;
        // Cleared so the wait below only passes once this activity has set a new source bitmap,
        // not one left by an earlier test.
        VideoSettings.sourceBitmap = null;
        // Emptied so the check below can only pass with the backend up once fetchPublicKey has
        // stored a key.
        VideoSettings.publicKey = "";
        // setup takes the activity through create, start and resume, so its views exist before
        // fetchPublicKey is called with it.
        controller = Robolectric.buildActivity(CreateVideoActivity.class).setup();
        CreateVideoActivity activity = controller.get();
        AppUtils.fetchPublicKey(activity);
        // Its result is not asserted, unlike the key wait on the next line.
        Backend.idleUntil(() -> VideoSettings.sourceBitmap != null);
        // With the backend down the condition holds at once, so only an up backend has to produce
        // a non-empty key within the wait.
        assertTrue(Backend.idleUntil(() -> !backendUp || !VideoSettings.publicKey.isEmpty()));
        return activity;
    }

    /**
     * Scrolls first because a RecyclerView only has holders for laid-out rows; the holder is
     * looked up again after the wait, whose result is not checked here.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        Backend.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Idling the main looper runs the fragment transaction the click posts, so the tab's fragment
     * and views can be found right after.
     */
    private static void tapTab(CreateVideoActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up the tab fragments by the tags the tests use: "1", "3", "4", "5", "6", "7" and "8".
     */
    private static Fragment tab(CreateVideoActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Plays a 10 s song through the screen's player, with every level and band at its loudest. */
    private static void playLoudSong() throws Exception {
        // 300 beat levels of 255 and 300 band frames sharing one array of 256 bands at 40, so
        // every entry the screen may read is at its highest.
        VideoSettings.beatLevels = new ArrayList<>(Collections.nCopies(300, 255));
        float[] bands = new float[256];
        Arrays.fill(bands, 40f);
        VideoSettings.visualizerFrames = new ArrayList<>(Collections.nCopies(300, bands));
        // Gives this source a 10000 ms duration and no preparation delay in ShadowMediaPlayer,
        // which the prepare below needs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("song.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // mediaPlayer is static and shared with the screen's timer; reset returns it to the idle
        // state setDataSource requires, whatever an earlier step left it in.
        CreateVideoActivity.mediaPlayer.reset();
        CreateVideoActivity.mediaPlayer.setDataSource("song.mp3");
        CreateVideoActivity.mediaPlayer.prepare();
        CreateVideoActivity.mediaPlayer.start();
    }

    /**
     * Reads what the view actually draws, so colour filters and view-level effects count, unlike
     * reading the drawable's bitmap; the view must be laid out, as createBitmap rejects a zero
     * size.
     */
    private static int drawnPixel(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Effects: four rows from the backend, row 1 sets the effect URL and shows the Lottie preview
     * fully opaque, row 0 clears both. Frames: three rows, row 2 loads a frame over the image and
     * row 0 removes it.
     */
    @Test
    public void effectsAndFramesComeFromTheBackendAndLieOverTheImage() throws Exception {
        CreateVideoActivity activity = open(true);
        tapTab(activity, R.id.ll_effects);
        RecyclerView effects = activity.findViewById(R.id.rv_effect);
        assertTrue(Backend.idleUntil(() -> effects.getAdapter() != null));
        assertEquals(4, effects.getAdapter().getItemCount());

        LottieAnimationView preview = activity.findViewById(R.id.lav_effect);
        row(effects, 1).itemView.performClick();
        assertEquals("https://media-api.example/effects/effect1.json", VideoSettings.effectUrl);
        // Robolectric plays an INFINITE repeat once, so the loop itself is not seen here.
        assertTrue(Backend.idleUntil(() -> preview.getComposition() != null));
        // 0xff is full opacity while an effect is chosen; choosing row 0 below must bring it to 0.
        assertEquals(0xff, preview.getImageAlpha());
        // The chosen row's view, recycled for another row and back, as a scroll does.
        RecyclerView.ViewHolder chosen = row(effects, 1);
        // Binding the chosen row's holder at position 2 must drop the selection background and
        // binding it back at 1 must restore it, so selection follows the position, not the
        // recycled view.
        effects.getAdapter().bindViewHolder(chosen, 2);
        assertEquals(null, chosen.itemView.getBackground());
        effects.getAdapter().bindViewHolder(chosen, 1);
        assertTrue(chosen.itemView.getBackground() != null);
        row(effects, 0).itemView.performClick();
        assertEquals("", VideoSettings.effectUrl);
        assertFalse(preview.isAnimating());
        assertEquals(0, preview.getImageAlpha());

        tapTab(activity, R.id.ll_frame);
        RecyclerView frames = activity.findViewById(R.id.rv_frame);
        assertTrue(Backend.idleUntil(() -> frames.getAdapter() != null));
        assertEquals(3, frames.getAdapter().getItemCount());
        ImageView frame = activity.findViewById(R.id.iv_frame);
        // Row 2 is clicked on its inner iv_frame and row 0 on the whole item, so both click
        // targets must select a frame.
        row(frames, 2).itemView.findViewById(R.id.iv_frame).performClick();
        assertEquals("http://backend.example/frames/7201280/frame2.png", VideoSettings.frameUrl);
        assertTrue(Backend.idleUntil(() -> frame.getDrawable() != null));
        row(frames, 0).itemView.performClick();
        assertTrue(Backend.idleUntil(() -> frame.getDrawable() == null));

        // The frame tab is already shown, so tapping its button again must hide its fragment,
        // found under tag "6".
        tapTab(activity, R.id.ll_frame);
        assertTrue("a second tap hides the tab", tab(activity, "6").isHidden());
    }

    /**
     * Filters: 34 rows, the backend's filter images stored in the app's filterimages folder, and
     * choosing row 15 redraws iv_image.
     */
    @Test
    public void filterStoresTheBackendImagesAndChangesThePreview() throws Exception {
        CreateVideoActivity activity = open(true);
        tapTab(activity, R.id.ll_filter);
        RecyclerView filters = activity.findViewById(R.id.rcv_filter);
        assertTrue(Backend.idleUntil(() -> filters.getAdapter() != null));
        assertEquals(34, filters.getAdapter().getItemCount());
        // Compares only the file counts of the test content's imagefilters folder and the app's
        // filterimages folder.
        assertEquals(new File("stubs/backend/content/backend.example/imagefilters").list().length,
                activity.getDir("filterimages", 0).list().length);
        assertTrue(((ImageView) row(filters, 1).itemView.findViewById(R.id.iv_filterimage)).getDrawable() != null);

        View pattern = row(filters, 15).itemView;
        assertEquals("1914", ((TextView) pattern.findViewById(R.id.tv_filtertext)).getText().toString());
        pattern.performClick();
        assertEquals(15, VideoSettings.selectedFilter);
        ImageView image = activity.findViewById(R.id.iv_image);
        // (360, 640) is the centre of the 720x1280 image; the chosen filter must move it off the
        // exact RED and leave red and blue within 10 of each other.
        int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(360, 640);
        assertNotEquals(RED, pixel);
        assertTrue("tinted grey", Math.abs(Color.red(pixel) - Color.blue(pixel)) < 10);
    }

    /**
     * With playLoudSong running, beat mode must scale the image above 1.1 and none must hold it at
     * 1; the colour-effect modes must drain the red or keep it.
     */
    @Test
    public void animationAndColourEffectFollowTheMusic() throws Exception {
        CreateVideoActivity activity = open(true);
        playLoudSong();
        ImageView image = activity.findViewById(R.id.iv_image);

        tapTab(activity, R.id.ll_animation);
        View animation = tab(activity, "3").getView();
        animation.findViewById(R.id.ll_none).performClick();
        assertEquals("0", VideoSettings.beatMode);
        assertTrue(Backend.idleUntil(() -> image.getScaleX() == 1f));
        animation.findViewById(R.id.ll_beat).performClick();
        assertEquals("1", VideoSettings.beatMode);
        assertTrue(Backend.idleUntil(() -> image.getScaleX() > 1.1f));

        tapTab(activity, R.id.ll_color_effect);
        View colourEffect = tab(activity, "4").getView();
        // Mode 1 must bring red and blue within 10 while the music is loud; mode 2 must keep their
        // gap above 100, near RED's own 160.
        colourEffect.findViewById(R.id.ll_color2bw).performClick();
        assertEquals(1, VideoSettings.colorEffectMode);
        assertTrue("loud music drains the colour", Backend.idleUntil(() -> {
            int p = drawnPixel(image);
            return Color.red(p) - Color.blue(p) < 10;
        }));
        colourEffect.findViewById(R.id.ll_bw2color).performClick();
        assertEquals(2, VideoSettings.colorEffectMode);
        assertTrue(Backend.idleUntil(() -> Color.red(drawnPixel(image)) - Color.blue(drawnPixel(image)) > 100));
        colourEffect.findViewById(R.id.ll_none).performClick();
        // Choosing none must take the colour filter off the image view altogether, not just make
        // it neutral.
        assertTrue(Backend.idleUntil(() -> image.getColorFilter() == null));
    }

    /**
     * The colour filter must tint the preview to a pixel that is neither RED nor the chosen colour
     * and give RED back when off; the visualizer must copy barVisualizer's settings into
     * VideoSettings, raise its bars with the music and follow the x SeekBar.
     */
    @Test
    public void colourFilterAndVisualizerDrawOverTheImage() throws Exception {
        CreateVideoActivity activity = open(true);
        playLoudSong();

        tapTab(activity, R.id.ll_color_filter);
        View colourFilter = tab(activity, "7").getView();
        colourFilter.findViewById(R.id.switch_colorfilter).performClick();
        assertTrue(VideoSettings.colorFilterEnabled);
        View strip = colourFilter.findViewById(R.id.colorSlider);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at mid-width, 10 px from the top, is what picks the colour here; no
        // UP event follows.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f, 10, 0));
        int colour = VideoSettings.colorFilterColor;
        assertNotEquals(0, colour);
        // The parent of view_colorfilter is drawn, so the pixel combines the picture with the tint
        // view above it.
        View preview = (View) activity.findViewById(R.id.view_colorfilter).getParent();
        int tinted = drawnPixel(preview);
        assertTrue("the picture under a tint", tinted != RED && tinted != colour);
        colourFilter.findViewById(R.id.switch_colorfilter).performClick();
        // Switching the filter off again must leave the picture drawn as exactly RED.
        assertEquals(RED, drawnPixel(preview));

        VideoSettings.visualizerShape = 1; // left by an earlier video
        tapTab(activity, R.id.ll_visulizer);
        View visualizer = tab(activity, "8").getView();
        visualizer.findViewById(R.id.switch_visulizer).performClick();
        assertTrue(VideoSettings.visualizerEnabled);
        // The render settings must equal what barVisualizer shows: its band count, its paint
        // colour and shape 0, replacing the 1 set above.
        assertEquals("the render gets the bars the preview shows", activity.barVisualizer.bandCount, VideoSettings.freqBand);
        assertEquals(activity.barVisualizer.paint.getColor(), VideoSettings.color);
        assertEquals("the line the fragment shows", 0, VideoSettings.visualizerShape);
        // Bars only rise above 1 while playLoudSong's player runs with its full bands.
        assertTrue(Backend.idleUntil(() -> activity.barVisualizer.getVisibility() == View.VISIBLE
                && activity.barVisualizer.barHeights[0] > 1));
        ((SeekBar) visualizer.findViewById(R.id.positionx)).setProgress(120);
        // The progress is taken as pixels, both for visualizerX and for barVisualizer's left edge.
        assertEquals(120, VideoSettings.visualizerX);
        assertTrue(Backend.idleUntil(() -> activity.barVisualizer.getLeft() == 120));
    }

    /** A recreated screen, as after a rotation, shows the tabs it had, one fragment each. */
    @Test
    public void recreatedScreenKeepsOneFragmentPerTab() throws Exception {
        // The backend is down, so no list is fetched; after recreate the restored "3" is hidden
        // and "1" is shown.
        tapTab(open(false), R.id.ll_animation);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(controller.get(), "1").isVisible() && tab(controller.get(), "3").isHidden());
        tapTab(controller.get(), R.id.ll_animation);
        // Two fragments, "1" and the restored "3"; a duplicate added by the tap would make three.
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
        assertTrue(tab(controller.get(), "3").isVisible());
    }

    /**
     * With the backend down both retry buttons show and the effect retry opens the no-internet
     * dialog; once the backend is up, one retry fetches the key and the next loads the four
     * effects.
     */
    @Test
    public void withTheBackendDownTheListsOfferRetryUntilItIsBack() throws Exception {
        CreateVideoActivity activity = open(false);
        tapTab(activity, R.id.ll_filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_retry).getVisibility());
        tapTab(activity, R.id.ll_effects);
        View retry = activity.findViewById(R.id.btn_retry_effect);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Internet not available, Cross check your internet connectivity and try again",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        Backend.start();
        dialog.dismiss();
        // This retry is expected to fetch the key, and the one after it to load the effects list.
        retry.performClick();
        assertTrue("the retry fetched the key", Backend.idleUntil(() -> !VideoSettings.publicKey.isEmpty()));
        retry.performClick();
        RecyclerView effects = activity.findViewById(R.id.rv_effect);
        assertTrue(Backend.idleUntil(() -> effects.getAdapter() != null));
        assertEquals(4, effects.getAdapter().getItemCount());

        // Leaving the screen ends the filter tab's poller, which never got a list to wait for.
        AsyncTask<?, ?, ?> poller = ((CreateVideoMenuFilterFragment) tab(activity, "5")).callFilldataAfterLoad;
        // This destroy takes the place of close's, and the wait below needs the poller to reach
        // FINISHED though no list ever loaded.
        controller.destroy();
        assertTrue(Backend.idleUntil(() -> poller.getStatus() == AsyncTask.Status.FINISHED));
    }
}
