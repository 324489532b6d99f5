/*
 * Renders a video by copying a slice of a music file into an FFmpeg recorder, then snapshotting an
 * on-screen layout once per video frame. The worker thread first streams the audio, then polls a
 * shared frameReady flag. Each time the flag is set, it reports progress to a Handler and posts a
 * UI-thread task that styles the views for the current frameIndex, draws the layout into a bitmap
 * and hands it to a FrameWriterThread. That writer records the bitmap, advances frameIndex and
 * raises frameReady again, so only one frame is in flight at a time. The Handler receives
 * percent_key updates and a final finish_key of true or false.
 */
package video.encoder.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

import java.io.File;

import vide.video.maker.editor.R;
import vide.video.maker.editor.view.BarVisualizer;
import vide.video.maker.editor.utils.VideoSettings;

public class VideoRenderThread extends Thread {

    public FrameLayout container;
    public ImageView mainImage;
    public BarVisualizer visualizer;
    public LottieAnimationView lottieView;
    public ImageView primaryIcon, secondaryIcon;
    public Activity activity;

    /**
     * Shared with FrameWriterThread across threads: frameReady is the one-frame handoff token and
     * frameIndex the next frame to draw; running is checked once per frame, so clearing it cancels
     * the render.
     */
    public static volatile Boolean frameReady, running;
    public static volatile int frameIndex;
    public Handler progressHandler;
    public FFmpegFrameRecorder recorder;
    public FFmpegFrameGrabber grabber;

    /**
     * Looks up the views the UI task restyles, and resets the static state so each render starts
     * at frame 0, with the token available and not cancelled.
     */
    public VideoRenderThread(Activity activity, FrameLayout fr, Handler handler) {
        this.activity = activity;
        this.container = fr;
        mainImage = container.findViewById(R.id.iv_main);
        visualizer = container.findViewById(R.id.barVisulizer);
        lottieView = container.findViewById(R.id.lav_effect);
        primaryIcon = container.findViewById(R.id.iv_wm1);
        secondaryIcon = container.findViewById(R.id.iv_wm2);
        progressHandler = handler;
        frameReady = true;
        running = true;
        frameIndex = 0;
    }

    @Override
    public void run() {
        super.run();
        try {
            grabber = new FFmpegFrameGrabber(VideoSettings.musicPath);
            grabber.start();
            // The audio channel count comes from the source so the copied audio frames match; the
            // sample rate is copied the same way below.
            recorder = new FFmpegFrameRecorder(VideoSettings.outputPath, VideoSettings.videoWidth, VideoSettings.videoHeight, grabber.getAudioChannels());
            recorder.setFormat(VideoSettings.format);
            recorder.setFrameRate(VideoSettings.frameRate);
            // x264 options: a low CRF favours quality, while the preset and tune favour encoding
            // speed and mostly static images.
            recorder.setVideoOption("crf", "14");
            recorder.setVideoOption("preset", "ultrafast");
            recorder.setVideoOption("tune", "stillimage");
            recorder.setSampleRate(grabber.getSampleRate());
            recorder.startUnsafe();

            // Seconds to microseconds: a startSeconds of 3 seeks to 3,000,000.
            grabber.setTimestamp(VideoSettings.startSeconds * 1000 * 1000);
            // Copy source frames until the source ends or the selected range is passed
            Frame frame;
            // The check uses integer seconds. With startSeconds 3 and duration 10, frames stamped up
            // to 12.99 s are kept.
            while ((frame = grabber.grabFrame()) != null
                    && grabber.getTimestamp() / 1000 / 1000 <= VideoSettings.durationSeconds + VideoSettings.startSeconds - 1) {
                recorder.record(frame);
            }
            // The audio track is already complete in the recorder, so the source file is closed
            // before video frames start.
            grabber.release();
            // The count only moves when a FrameWriterThread finishes, so this loop ends after the
            // last snapshot is recorded; with 10 s at 30 fps it runs until frameIndex reaches 300.
            while (frameIndex < VideoSettings.durationSeconds * VideoSettings.frameRate) {
                if (frameReady) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // Percent of frames done, in integer math: frame 150 of 300 gives 150 * 100 /
                    // 300 = 50.
                    bundle.putString("percent_key", (frameIndex * 100 / (VideoSettings.frameRate * VideoSettings.durationSeconds)) + "");
                    msg.setData(bundle);
                    progressHandler.sendMessage(msg);
                    // Cleared before the UI task is posted, so no second snapshot is queued until
                    // the writer raises the flag again.
                    frameReady = false;
                    // Checked after progress is sent. Cancelling releases the recorder, deletes the
                    // file (it may have been created after the cancel) and leaves frameReady true.
                    if (!running) {
                        recorder.release();
                        new File(VideoSettings.outputPath).delete();
                        frameReady = true;
                        return;
                    }
                    // Views can only be changed and drawn on the UI thread, so the snapshot runs
                    // there while this thread keeps polling.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap b = Bitmap.createBitmap(VideoSettings.videoWidth, VideoSettings.videoHeight, Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(b);
                            if (VideoSettings.beatMode == "1") {
                                // Beat levels are indexed per frame from the start of the source,
                                // so startSeconds 3 at 30 fps makes frame 0 read entry 90. A level
                                // of 128 gives 128 * 0.15 / 256 = 0.075, a 7.5% zoom; negative
                                // levels reset the scale to 1.
                                float p = VideoSettings.beatLevels.get(VideoSettings.startSeconds * VideoSettings.frameRate + frameIndex);
                                p = (p * 0.15f) / 256.0f;
                                if (p < 0) {
                                    mainImage.setScaleX(1f);
                                    mainImage.setScaleY(1f);
                                } else {
                                    mainImage.setScaleX(1 + p);
                                    mainImage.setScaleY(1 + p);
                                }
                            }

                            // With an effect loaded, the animation is stepped once per frame and
                            // wraps at effectMaxFrame, so frame 100 with a max of 60 shows
                            // animation frame 40.
                            if (!VideoSettings.effectUrl.equals(""))
                                lottieView.setFrame((int) (frameIndex % VideoSettings.effectMaxFrame));

                            switch (VideoSettings.colorEffectMode) {
                                case 1: {
                                    //saturation
                                    float f = VideoSettings.beatLevels.get(VideoSettings.startSeconds * VideoSettings.frameRate + frameIndex);
                                    f = (f * 1f) / 256.0f;
                                    ColorMatrix matrix = new ColorMatrix();
                                    // Mode 1 desaturates on loud beats: a level of 256 gives
                                    // saturation 0 (grey), and a level of 0 leaves full colour.
                                    matrix.setSaturation(1 - f);
                                    mainImage.setColorFilter(new ColorMatrixColorFilter(matrix));
                                    break;
                                }
                                case 2: {
                                    //saturation
                                    float f = VideoSettings.beatLevels.get(VideoSettings.startSeconds * VideoSettings.frameRate + frameIndex);
                                    f = (f * 1f) / 256.0f;
                                    ColorMatrix matrix = new ColorMatrix();
                                    // Mode 2 is the inverse: quiet frames go grey and loud ones
                                    // reach full colour.
                                    matrix.setSaturation(f);
                                    mainImage.setColorFilter(new ColorMatrixColorFilter(matrix));
                                    break;
                                }
                            }

                            if (VideoSettings.visualizerEnabled)
                                visualizer.updateAmplitudes(VideoSettings.visualizerFrames.get(VideoSettings.startSeconds * VideoSettings.frameRate + frameIndex));
                            // Alternates the two icons every five seconds of output: seconds 0–4
                            // show the first and 5–9 the second, so frame 180 at 30 fps (second 6)
                            // shows the second.
                            if ((frameIndex / VideoSettings.frameRate) % 10 < 5) {
                                primaryIcon.setVisibility(View.VISIBLE);
                                secondaryIcon.setVisibility(View.INVISIBLE);
                            } else {
                                primaryIcon.setVisibility(View.INVISIBLE);
                                secondaryIcon.setVisibility(View.VISIBLE);
                            }

                            // Draws the whole container, children included, into the frame-sized
                            // bitmap.
                            container.draw(c);
                            // Encoding runs on its own thread so the UI thread is not blocked; the
                            // writer also advances frameIndex.
                            FrameWriterThread thread = new FrameWriterThread(recorder, b);
                            thread.start();
                        }
                    });
                }
                try {
                    // Polls every 10 ms for the next frameReady.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sent once the writer has written the final frame and stopped the recorder, so the
            // file is complete when My Videos lists it.
            Message msgF = new Message();
            Bundle bundleF = new Bundle();
            bundleF.putString("finish_key", "true");
            msgF.setData(bundleF);
            progressHandler.sendMessage(msgF);
        } catch (FrameRecorder.Exception | FrameGrabber.Exception e) {
            e.printStackTrace();
            // Releases what was opened, leaves no partial file and tells the screen it failed.
            try {
                grabber.release();
                if (recorder != null) recorder.release();
            } catch (FrameRecorder.Exception | FrameGrabber.Exception ignored) {
            }
            new File(VideoSettings.outputPath).delete();
            Message msgE = new Message();
            Bundle bundleE = new Bundle();
            bundleE.putString("finish_key", "false");
            msgE.setData(bundleE);
            progressHandler.sendMessage(msgE);
        }
    }
}
