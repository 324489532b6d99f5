/*
 * Drives CreateVideoActivity and ProcessingDialogActivity under Robolectric against a generated
 * image, a copied mp3 and synthetic beat levels and visualizer frames. The create menu item is
 * checked for its music and long-video guards, and the render is checked for success, cancel and
 * failure. Each flow goes through pressCreate, which sets the song and range before clicking
 * R.id.round, and most go through startRender, which builds the processing activity from the
 * started intent. waitFor pumps the main looper while render threads run and fails the test on
 * timeout. The settings are static, so setUp rewrites the folders, image, aspect, filter and music
 * data before each test.
 */
package vide.video.maker.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import video.encoder.render.VideoRenderThread;
import vide.video.maker.editor.R;
import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoRenderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The editor opened in setUp; tests check whether it is finishing.
     */
    private CreateVideoActivity create;
    private String music;

    /** A 360x640 image, a 12 s song with its levels, and the editor open on them. */
    @Before
    public void setUp() throws Exception {
        // Trailing slash because the file paths below are built by concatenation.
        VideoSettings.videoDir = folder.newFolder("video").getPath() + "/";
        VideoSettings.tempDir = folder.newFolder("temp").getPath() + "/";
        VideoSettings.imagePath = VideoSettings.tempDir + "image.png";
        Bitmap image = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(40, 120, 200));
        AppUtils.saveBitmap(image, VideoSettings.imagePath);
        VideoSettings.aspectWidth = 9;
        VideoSettings.aspectHeight = 16;
        // Null, so the wait at the end of setUp can tell when the activity has loaded the image.
        VideoSettings.sourceBitmap = null;
        VideoSettings.selectedFilter = 15; // the filter of an earlier video
        music = VideoSettings.tempDir + "Calm Tone.mp3";
        Files.copy(Paths.get("stubs/backend/content/musicapi.example/music/Calm Tone.mp3"), Paths.get(music));
        VideoSettings.beatLevels = new ArrayList<>();
        VideoSettings.visualizerFrames = new ArrayList<>();
        // 12 s at 30 frames a second gives 360 entries. i*37%256 spreads levels over 0..255 (i=7:
        // 259%256=3), and every band of frame i is 20 + i%40, between 20 and 59.
        for (int i = 0; i < 12 * 30; i++) {
            VideoSettings.beatLevels.add(i * 37 % 256);
            float[] bands = new float[256];
            Arrays.fill(bands, 20 + i % 40);
            VideoSettings.visualizerFrames.add(bands);
        }
        create = Robolectric.buildActivity(CreateVideoActivity.class).setup().get();
        // setup returns before the image is loaded, so this waits for sourceBitmap.
        waitFor(() -> VideoSettings.sourceBitmap != null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 rounds of idling plus 5 ms of sleep, then the assert fails the test if the
        // condition still doesn't hold.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The music tab's choice of a song and a stretch, then a tap on the create button. */
    private Intent pressCreate(int endMs) {
        VideoSettings.musicPath = music;
        // The range is in milliseconds: 3000 is a 3 s video.
        create.updateseekbarvalue(0, endMs);
        shadowOf(create).clickMenuItem(R.id.round);
        // Null when the click shows a toast or a dialog instead of starting the render.
        return shadowOf(create).getNextStartedActivity();
    }

    private ProcessingDialogActivity startRender() {
        // 3 s at VideoSettings.frameRate 30 is the 90 frames checked below.
        Intent intent = pressCreate(3000);
        assertEquals(ProcessingDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProcessingDialogActivity.class, intent).setup().get();
    }

    @Test
    public void createButtonNeedsMusicAndAsksAboutLongVideos() {
        // A local clock at 15 h: a video of the afternoon is not named as one of that morning.
        TimeZone zone = TimeZone.getDefault();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset (15 - hour + 36) % 24 - 12 lies in -12..11 and makes the local hour 15. For
        // UTC hour 20: 31 % 24 = 7, and 7 - 12 = -5, so GMT-5 shows 15.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - hour + 36) % 24 - 12)));
        // A tap before pressCreate only toasts and starts nothing.
        shadowOf(create).clickMenuItem(R.id.round);
        assertEquals("Select music first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());

        // A 31 s stretch starts nothing at once; a dialog asks first, and the output name is
        // already set.
        assertNull(pressCreate(31000));
        TimeZone.setDefault(zone);
        // Characters 13 and 14 of the output file name are read as the hour, which must be past 12
        // on the 15 h clock.
        assertTrue(Integer.parseInt(new File(VideoSettings.outputPath).getName().substring(13, 15)) > 12);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button confirms; idling lets the resulting start go through.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProcessingDialogActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renderWritesTheVideoAndOpensMyVideos() throws Exception {
        // The magenta tint is what the pixel checks below expect.
        VideoSettings.colorFilterEnabled = true;
        VideoSettings.colorFilterColor = Color.MAGENTA;
        // A frame and an effect that fail to load (no backend answers) are left out.
        VideoSettings.frameUrl = "http://backend.example/frames/none.png";
        VideoSettings.effectUrl = "https://media-api.example/effects/none.json";
        ProcessingDialogActivity processing = startRender();
        // The processing activity finishing marks the end of the render.
        waitFor(processing::isFinishing);
        // The writer counts the last frame only after it has stopped the recorder: the file is whole.
        assertEquals(90, VideoRenderThread.frameIndex);
        // The last progress message, for frame 89 of 90.
        assertEquals("98% Complete", processing.tv_progrsstext.getText().toString());
        assertTrue(create.isFinishing());
        assertEquals(MyVideoActivity.class.getName(), shadowOf(processing).getNextStartedActivity().getComponent().getClassName());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(VideoSettings.outputPath)), scan.getData());

        // Decodes the written file separately from the app to check codec, size, audio and frame
        // count.
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(VideoSettings.outputPath)) {
            grabber.start();
            assertEquals("h264", grabber.getVideoCodecName());
            assertEquals(360, grabber.getImageWidth());
            assertEquals(640, grabber.getImageHeight());
            assertTrue(grabber.hasAudio());
            // The image's colour (40, 120, 200) under a 0.3 tint of magenta, (104, 84, 216), in the
            // middle of the first frame. Red and blue trade places here: Robolectric's bitmaps
            // hold BGRA in memory, Android's RGBA.
            ByteBuffer pixels = (ByteBuffer) grabber.grabImage().image[0];
            // Byte offset of row 320, column 180 in packed 3-byte pixels of a 360-wide frame:
            // 320*360*3 + 540 = 346140.
            int middle = 320 * grabber.getImageWidth() * 3 + 180 * 3;
            // Green sits in the middle byte either way; red and blue are compared by min and max
            // because their order differs.
            assertEquals(84, pixels.get(middle + 1) & 0xff, 8);
            int blue = pixels.get(middle) & 0xff, red = pixels.get(middle + 2) & 0xff;
            assertEquals(104, Math.min(red, blue), 8);
            assertEquals(216, Math.max(red, blue), 8);
            int frames = 1;
            while (grabber.grabImage() != null) {
                frames++;
            }
            // 3 s at 30 frames a second.
            assertEquals(90, frames);
        }
        // x264 writes its settings into the stream: crf 14, ultrafast (no subpel search), stillimage deblock.
        String header = new String(Files.readAllBytes(Paths.get(VideoSettings.outputPath)), StandardCharsets.ISO_8859_1);
        assertTrue(header.contains("crf=14.0") && header.contains("subme=0") && header.contains("deblock=0:-3:-3"));
    }

    @Test
    public void cancelStopsTheRenderAndLeavesNoFile() throws Exception {
        ProcessingDialogActivity processing = startRender();
        // Waits until the render has reported progress, so the cancel lands mid-render.
        waitFor(() -> !processing.tv_progrsstext.getText().toString().equals("0% Complete"));
        processing.btn_cancel.performClick();
        // Waits for the render thread to end before checking that no file is left.
        waitFor(() -> !processing.videoMakingLoopThread.isAlive());
        assertTrue(processing.isFinishing());
        assertFalse(new File(VideoSettings.outputPath).exists());
    }

    /** A cancel while the frame still loads (from a host that never answers): the render never starts. */
    @Test
    public void cancelWhileLoadingNeverStartsTheRender() throws Exception {
        // Saved so finally can restore it. The proxy then points at a socket that never accepts,
        // so the frame request hangs until its time-out.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            VideoSettings.frameUrl = "http://backend.example/frames/slow.png";
            ProcessingDialogActivity processing = startRender();
            processing.btn_cancel.performClick();
            // Glide gives up after its time-out; the render would start then.
            waitFor(() -> processing.setframe);
            Thread.sleep(200);
            // NEW means the render thread was never started.
            assertEquals(Thread.State.NEW, processing.videoMakingLoopThread.getState());
            assertFalse(new File(VideoSettings.outputPath).exists());
            // The editor stays open and nothing is started.
            assertFalse(create.isFinishing());
            assertNull(shadowOf(processing).getNextStartedActivity());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** A song that can't be read ends the render with a message, and no video. */
    @Test
    public void unreadableSongEndsTheRenderWithAMessage() throws Exception {
        // Three bytes that no decoder can read as a song.
        Files.write(Paths.get(music), new byte[]{1, 2, 3});
        ProcessingDialogActivity processing = startRender();
        waitFor(processing::isFinishing);
        assertEquals("Video creation failed, Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(processing).getNextStartedActivity());
        assertFalse(create.isFinishing());
        assertFalse(new File(VideoSettings.outputPath).exists());
    }

    /** Output wider than 1000 px gets the 200x80 watermark. */
    @Test
    public void wideOutputGetsTheLargeWatermark() throws Exception {
        VideoSettings.aspectWidth = 16;
        VideoSettings.aspectHeight = 9;
        // Set after setUp has waited on sourceBitmap, so the render works from a 1280x720 source;
        // a 16:9 output wider than 1000 px calls for the large watermark.
        VideoSettings.sourceBitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        ProcessingDialogActivity processing = startRender();
        // Waits for the render thread to start, so the watermark has been sized before the cancel.
        waitFor(() -> processing.videoMakingLoopThread.getState() != Thread.State.NEW);
        processing.btn_cancel.performClick();
        assertEquals(200, processing.iv_wm1.getWidth());
        assertEquals(80, processing.iv_wm1.getHeight());
        // Lets the thread end before the next test reuses the static settings.
        waitFor(() -> processing.videoMakingLoopThread.getState() == Thread.State.TERMINATED);
    }
}
