package video.encoder.render;

import android.graphics.Bitmap;

import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;

import vide.video.maker.editor.utils.VideoSettings;

/**
 * Records one bitmap on its own thread, then hands control back to the render loop through the
 * static flags.
 */
public class FrameWriterThread extends Thread {

    public Bitmap bitmap;
    public AndroidFrameConverter converter;
    public FFmpegFrameRecorder recorder;

    public FrameWriterThread(FFmpegFrameRecorder recorder, Bitmap bitmap) {
        this.converter = new AndroidFrameConverter();
        this.recorder = recorder;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        super.run();
        try {
            recorder.record(converter.convert(bitmap));
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
        // The last frame closes the recorder; otherwise the render loop may queue the next one
        if (VideoRenderThread.frameIndex == VideoSettings.durationSeconds * VideoSettings.frameRate - 1) {
            try {
                recorder.stop();
                recorder.release();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
        }
        // This runs even when record failed, so a failed frame is dropped rather than retried.
        VideoRenderThread.frameIndex = VideoRenderThread.frameIndex + 1;
        // Raised only once the count has moved on, so the next snapshot takes the next index.
        if (VideoRenderThread.frameIndex < VideoSettings.durationSeconds * VideoSettings.frameRate)
            VideoRenderThread.frameReady = true;
    }
}
