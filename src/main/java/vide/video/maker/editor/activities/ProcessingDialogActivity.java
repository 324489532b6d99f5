/*
 * Renders the user's edited video. fl_video_view is measured and laid out at the output size and
 * filled with the filtered image, an optional frame and Lottie effect, a bar visualizer and a
 * sized iv_wm1 view, then passed to a VideoRenderThread. The frame and effect load asynchronously
 * and set the volatile flags setframe and seteffect; StartLoopTask polls those flags and starts
 * the thread once both are set. The thread reports through mhandler with percent_key and
 * finish_key strings. On success this screen and the editor close, MyVideoActivity opens and the
 * media scanner is told about the output file. A timer reloads a native ad every 20 seconds until
 * onDestroy cancels it.
 */
package vide.video.maker.editor.activities;

import admost.sdk.AdMostView;
import admost.sdk.AdMostViewBinder;
import admost.sdk.listener.AdMostViewListener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.filter.FilterProcessor;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import vide.video.maker.editor.utils.VideoSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import video.encoder.render.VideoRenderThread;

import vide.video.maker.editor.R;
import vide.video.maker.editor.view.BarVisualizer;
import vide.video.maker.editor.view.Container;

public class ProcessingDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /***********************************************************************************************
     * Description : Use for Create Video and Add at it a frame and Effect
     * *********************************************************************************************/
    public Timer timer;
    /**
     * These flags are written by Glide and Lottie callbacks on the main thread and read by
     * StartLoopTask's loop on a background thread; volatile makes each write visible to that loop.
     */
    public volatile boolean setframe = false;
    public volatile boolean seteffect = false;

    public ImageView iv_frame, iv_main, iv_create_video, iv_wm1, iv_wm2;
    public LottieAnimationView lav_effect, lav_progress;
    /**
     * Built in onCreate and started only by StartLoopTask, after the frame and effect are ready.
     */
    public VideoRenderThread videoMakingLoopThread;
    public Container fl_video_view;
    /**
     * Bound to the main looper so the render thread's messages update the views on the UI thread.
     */
    public Handler mhandler;
    public Button btn_cancel;
    public View view_colorfilter;
    public TextView tv_progrsstext;
    public BarVisualizer barVisualizer;
    public String TAG = ProcessingDialogActivity.class.getSimpleName() + "-->";

    private void setwatermark() {
        // Source bitmaps wider than 1000 px get the larger size: 1080 px wide gives 200×80, and
        // 720 gives 100×40. Only the LayoutParams change here, and the container's measure and
        // layout in onCreate apply them.
        if (VideoSettings.sourceBitmap.getWidth() > 1000) {
            iv_wm1.getLayoutParams().width = 200;
            iv_wm1.getLayoutParams().height = 80;
        } else {
            iv_wm1.getLayoutParams().width = 100;
            iv_wm1.getLayoutParams().height = 40;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or the window
        // throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.processing_layout);
        setFinishOnTouchOutside(false);

        // Keeps the screen from sleeping for as long as this screen is shown, which is the span of
        // the render.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        timer = new Timer();

        // A delay of 0 loads the first ad at once, then a new one every 20000 ms on the Timer's
        // own thread.
        timer.scheduleAtFixedRate(timerTask, 0, 20000);

        findViewById();
        setOnClickListener();
        setHandler();
        // Before the layout below, the only layout pass the output tree gets.
        setwatermark();

        // EXACTLY specs force the container to the output size, for example 1080×1920, whatever
        // the screen size, so children are placed in output pixels.
        fl_video_view.measure(View.MeasureSpec.makeMeasureSpec(VideoSettings.videoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(VideoSettings.videoHeight, View.MeasureSpec.EXACTLY));
        fl_video_view.layout(0, 0, VideoSettings.videoWidth, VideoSettings.videoHeight);

        setImage();
        setFrame();
        setEffect();
        // setVisualizer comes after the container's layout because it places barVisualizer by hand
        // with its own measure and layout; run earlier, the container's pass would place it again.
        setVisualizer();

        // Only built here; the wait for the frame and effect happens in StartLoopTask.
        videoMakingLoopThread = new VideoRenderThread(this, fl_video_view, mhandler);

        new StartLoopTask().execute();

        serlottieprogess();

    }

    private void findViewById() {
        btn_cancel = findViewById(R.id.btn_cancel);
        iv_create_video = findViewById(R.id.iv_create_video);
        fl_video_view = findViewById(R.id.fl_video_view);
        iv_main = findViewById(R.id.iv_main);
        iv_frame = findViewById(R.id.iv_frame);
        lav_effect = findViewById(R.id.lav_effect);
        tv_progrsstext = findViewById(R.id.tv_progrsstext);
        barVisualizer = findViewById(R.id.barVisulizer);
        view_colorfilter = findViewById(R.id.view_colorfilter);
        lav_progress =findViewById(R.id.lav_progress) ;

        iv_wm1 = findViewById(R.id.iv_wm1);
        iv_wm2 = findViewById(R.id.iv_wm2);
    }


    // AdMost-Add
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // TimerTask.run is on the Timer thread, while loadad creates views and onReady edits
            // the layout, so the work is posted to the main thread.
            runOnUiThread(new Runnable() {
                public void run() {

                    loadad();
                }
            });
        }
    };

    private void loadad() {
        AdMostViewBinder binder = null;

        AdMostView adMostNativeAd = new AdMostView(this, "YOUR_ADMOST_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onFail(int reason) {

            }

            @Override
            public void onReady(String network, int adscount, View nativeView) {
                LinearLayout linearLayout = findViewById(R.id.native_ad_layout);
                // Each reload replaces the previous ad in the container.
                linearLayout.removeAllViews();

                // Detaching nativeView from any old parent keeps addView from throwing, since a
                // view can have only one parent.
                if (nativeView.getParent() != null && nativeView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) nativeView.getParent()).removeAllViews();
                }

                linearLayout.addView(nativeView);
            }

            @Override
            public void onClick(String network) {

            }
        }, binder);
        adMostNativeAd.load();
    }


    /**
     * Plays one of five progress animations, picked at random, in a loop until the screen closes.
     * An exception here only leaves the progress view without an animation; the render is not
     * affected.
     */
    private void serlottieprogess() {
        try {
            ArrayList<Integer> arrayList = new ArrayList<>();
            Random random = new Random();

            arrayList.add(R.raw.progress);
            arrayList.add(R.raw.progress8);
            arrayList.add(R.raw.progress6);
            arrayList.add(R.raw.progress7);
            arrayList.add(R.raw.progress9);



            // nextInt(5) returns 0 to 4, so every index is valid for the five entries.
            int index = random.nextInt(arrayList.size());
            lav_progress.setAnimation(arrayList.get(index));

            lav_progress.setRepeatCount(LottieDrawable.INFINITE);
            lav_progress.playAnimation();
        } catch (Exception ignored) {
        }
    }


    /**
     * Waits until the frame and the effect are loaded, then starts the render thread. A cancel
     * ends the wait, and the render never starts.
     */
    public class StartLoopTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {
            // Checks the flags every 40 ms, so the thread starts within about 40 ms of the later
            // of the two loads. An effect that arrives after 1 s costs about 25 polls.
            while (VideoRenderThread.running) {
                if (setframe && seteffect) {
                    // The break right after makes this the only start call.
                    videoMakingLoopThread.start();
                    break;
                }
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    private void setImage() {
        FilterProcessor fp = new FilterProcessor(this);
        // The filtered copy of sourceBitmap is what the container shows and the render uses.
        Bitmap outputBitmap = fp.applyFilter(VideoSettings.selectedFilter, 0, VideoSettings.sourceBitmap);
        iv_main.setImageBitmap(outputBitmap);

        if (VideoSettings.colorFilterEnabled) {
            // With colorFilterEnabled false, the overlay keeps the background from the layout.
            view_colorfilter.setBackgroundColor(VideoSettings.colorFilterColor);
        }
    }

    private void setFrame() {
        // An empty frameUrl means there is no frame, so the flag is set at once and the render
        // isn't held waiting.
        if (!VideoSettings.frameUrl.equals("")) {
            Glide.with(this).load(VideoSettings.frameUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The video goes on without the frame, as the editor showed it.
                    setframe = true;
                    // Returning false lets Glide go on with its normal handling of the target, as
                    // it does in onResourceReady.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    setframe = true;
                    return false;
                }
            }).into(iv_frame);
        } else {
            setframe = true;
        }
    }

    private void setEffect() {
        if (!VideoSettings.effectUrl.equals("")) {
            // A failed load leaves the effect out, as the editor showed it.
            lav_effect.setFailureListener(result -> seteffect = true);
            // The failure listener is set before the load starts, so a failure that happens during
            // this call is still caught.
            lav_effect.setAnimationFromUrl(VideoSettings.effectUrl);
            lav_effect.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    // Stored before seteffect is set, so the volatile write publishes
                    // effectMaxFrame to the background side that starts the render.
                    VideoSettings.effectMaxFrame = lav_effect.getMaxFrame();
                    seteffect = true;
                }
            });
        } else {
            seteffect = true;
        }
    }

    private void setVisualizer() {

        if (VideoSettings.visualizerEnabled) {
            // The cast to double avoids integer division. Design coordinates scale to output size:
            // with viewWidth 720 and videoWidth 1080 the ratio is 1.5, so visualizerX 100
            // becomes x 150. The int casts below truncate.
            double widthratio = (double) VideoSettings.videoWidth / VideoSettings.viewWidth;
            double heightratio = (double) VideoSettings.videoHeight / VideoSettings.viewHeight;

            int width = (int) (VideoSettings.visualizerWidth * widthratio);
            int height = (int) (VideoSettings.visualizerHeight * heightratio);
            int x = (int) (VideoSettings.visualizerX * widthratio);
            int y = (int) (VideoSettings.visualizerY * heightratio);

            // Each style value is copied from VideoSettings as it is; only the size and position
            // are scaled.
            barVisualizer.setMaxHeight(VideoSettings.maxHeight);
            barVisualizer.setFreqBand(VideoSettings.freqBand);
            barVisualizer.setColor(VideoSettings.color);
            barVisualizer.setStrockwidth(VideoSettings.strokeWidth);
            barVisualizer.setRotation(VideoSettings.rotation);
            barVisualizer.setRadious(VideoSettings.radius);
            barVisualizer.setAngle(VideoSettings.angle);
            barVisualizer.applyColor(VideoSettings.visualizerWidth, VideoSettings.color);
            barVisualizer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            // Placed in the container's output pixels. With viewHeight 1280 and videoHeight 1920
            // the ratio is 1.5, so visualizerY 400 gives y 600.
            barVisualizer.layout(x, y, x + width, y + height);
        } else {
            // INVISIBLE hides the bars in the output video.
            barVisualizer.setVisibility(View.INVISIBLE);
        }

    }

    private void setHandler() {
        mhandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // A message may carry a percentage, a finish result, or both; each key is checked
                // on its own.
                String percentString = msg.getData().getString("percent_key");
                if (percentString != null) {

                    tv_progrsstext.setText(percentString + "% Complete");

                }

                if ("false".equals(msg.getData().getString("finish_key"))) {
                    // finish_key "false" ends the screen with a toast, without opening the video
                    // list.
                    Toast.makeText(ProcessingDialogActivity.this, "Video creation failed, Please try again.", Toast.LENGTH_LONG).show();
                    ProcessingDialogActivity.this.finish();
                }

                if (msg.getData().getString("finish_key") == "true") {

                    // This screen and the editor's static createVideo instance both close, so
                    // going back from MyVideoActivity doesn't return to either of them.
                    ProcessingDialogActivity.this.finish();
                    if (CreateVideoActivity.createVideo != null) CreateVideoActivity.createVideo.finish();

                    startActivity(new Intent(ProcessingDialogActivity.this, MyVideoActivity.class));

                    // Asks the media scanner to index the new file so that other apps can find it.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(VideoSettings.outputPath);

                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    ProcessingDialogActivity.this.sendBroadcast(mediaScanIntent);
                }
            }
        };
    }


    private void setOnClickListener() {
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // Stops further ad reloads once the activity is gone.
            timer.cancel();


        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View view) {
        if (view == btn_cancel) {

            // Clears the render thread's static running flag so its loop stops, or so
            // StartLoopTask never starts it.
            VideoRenderThread.running = false;

            // Removes the output that was partly written, if any, so that MyVideoActivity doesn't
            // list it later.
            File f = new File(VideoSettings.outputPath);
            if (f.exists()) f.delete();

            ProcessingDialogActivity.this.finish();
        }
    }
}
