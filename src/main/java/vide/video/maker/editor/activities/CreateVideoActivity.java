/*
 * Shows a single image as a live preview of a music video, lets the user tune music, effects,
 * animation, colour, filter, frame and visualizer options in tabbed menu fragments, and starts
 * ProcessingDialogActivity to render the result. Options live in static VideoSettings fields, and
 * the listener callbacks here copy them onto the preview views. A 40 ms timer reads the static
 * MediaPlayer's position to drive beat scaling, the bar visualizer and the colour effect, posting
 * every view change to the UI thread. onCreate must look up the views and create the player before
 * it wires the tab clicks, resets the settings and starts the timer. Separate timers reload a
 * banner ad, and an interstitial ad is shown on export and on confirmed exit.
 */
package vide.video.maker.editor.activities;

import admost.sdk.AdMostInterstitial;
import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostAdListener;
import admost.sdk.listener.AdMostViewListener;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import vide.video.maker.editor.R;
import app.filter.FilterProcessor;
import vide.video.maker.editor.fragments.CreateVideoMenuAnimationFragment;
import vide.video.maker.editor.fragments.CreateVideoMenuColorEffectFragment;
import vide.video.maker.editor.fragments.CreateVideoMenuColorFilterFragment;
import vide.video.maker.editor.fragments.CreateVideoMenuEffectFragment;
import vide.video.maker.editor.fragments.CreateVideoMenuFilterFragment;
import vide.video.maker.editor.fragments.CreateVideoMenuFrameFragment;
import vide.video.maker.editor.fragments.CreateVideoMenuVisulizerFragment;
import vide.video.maker.editor.fragments.CreatevideoMenuMusicFragment;
import vide.video.maker.editor.listeners.ColorFilterListener;
import vide.video.maker.editor.listeners.EffectListener;
import vide.video.maker.editor.listeners.FilterListener;
import vide.video.maker.editor.listeners.FragmentListener;
import vide.video.maker.editor.listeners.SeekBarListener;
import vide.video.maker.editor.listeners.VisualizerListener;
import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;
import vide.video.maker.editor.view.BarVisualizer;
import vide.video.maker.editor.view.Container;

/**
 * The listener methods read most of their input from VideoSettings rather than from arguments, so
 * a caller must store the new value there before calling. Only hideFragmentinterface,
 * updateseekbarvalue and updateFilter take parameters.
 */
public class CreateVideoActivity extends AppCompatActivity implements FragmentListener, SeekBarListener, VisualizerListener, ColorFilterListener, EffectListener, FilterListener {
    /**
     * Trim bounds in milliseconds, stored by updateseekbarvalue and turned into whole seconds by
     * createVideo.
     */
    private int seekbarmaxvalue, seekbarminvalue;
    /**
     * Static handle to the live instance, set in findViewById. onDestroy clears it only if it
     * still points to this instance.
     */
    public static Activity createVideo;
    private HorizontalScrollView hsv_create_video;
    private ArrayList<String> paths;
    private LinearLayout music_menu, frame_menu, animation_menu, colorfilter_menu, visualizer_menu, effec_menu, coloreffect_menu, filter_menu;
    /**
     * Each tab flag is true while that tab's last click showed its fragment. musicflag starts true
     * because onCreate opens the music fragment. adstatus gates banner reloads and follows
     * onResume and onPause.
     */
    private Boolean musicflag = true, frameflag = false, animationflag = false, effectflag = false, colorfilterflag = false, visulizerflag = false, coloreffectflag = false, filterFlag = false, adstatus = true;
    /**
     * Filled once by createmenulist. setmenu works out the scroll offset from this order.
     */
    private ArrayList<LinearLayout> menu_list = new ArrayList<LinearLayout>();
    /**
     * Tag of the last tab clicked. "1" matches the music fragment that onCreate shows first.
     */
    private String LastTag = "1";
    /**
     * One fragment per tab, made with the activity. loadFragment adds each one at most once under
     * its tag ("1" to "8").
     */
    private CreatevideoMenuMusicFragment createvideoMenuMusicFragment = new CreatevideoMenuMusicFragment();
    private CreateVideoMenuFrameFragment createVideoMenuFrameFragment = new CreateVideoMenuFrameFragment();
    private CreateVideoMenuAnimationFragment createVideoMenuAnimationFragment = new CreateVideoMenuAnimationFragment();
    private CreateVideoMenuEffectFragment createVideoMenuEffectFragment = new CreateVideoMenuEffectFragment();
    private CreateVideoMenuColorFilterFragment createVideoMenuColorFilterFragment = new CreateVideoMenuColorFilterFragment();
    private CreateVideoMenuVisulizerFragment createVideoMenuVisulizerFragment = new CreateVideoMenuVisulizerFragment();
    private CreateVideoMenuColorEffectFragment createVideoMenuColorEffectFragment = new CreateVideoMenuColorEffectFragment();
    private CreateVideoMenuFilterFragment createVideoMenuFilterFragment = new CreateVideoMenuFilterFragment();
    /**
     * Created in findViewById and released and set to null in onDestroy. The timer thread reads it
     * on every tick, so any use after destroy fails inside the timer's try blocks.
     */
    public static MediaPlayer mediaPlayer;


    private View view_colorfilter;
    /**
     * Built in code by setVisulizer rather than inflated from the layout. Its size and position
     * come from updateParameter.
     */
    public BarVisualizer barVisualizer;
    private ImageView iv_main, iv_frame;
    private LottieAnimationView lav_effect;
    private ConstraintLayout main;
    private Container fl_video_view;
    /**
     * timer drives the preview every 40 ms and adTimer reloads the banner every 20 s. Both are
     * cancelled only in onDestroy.
     */
    private Timer timer, adTimer;

    private final String TAG=CreateVideoActivity.class.getSimpleName()+"-->";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_video_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Video Maker");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts the banner timer right away and asks for an interstitial early, so one may be
        // loaded by the time the user exports or leaves.
        loadad();

        // Must come first: the click listeners, setImage and the timer all use the views and the
        // MediaPlayer that this method sets.
        findViewById();
        onClickListener();
        // A recreated screen opens on the music tab too, over the tabs it brings back hidden.
        hideallFragment();
        loadFragment(createvideoMenuMusicFragment, "1");
        // Clears choices left in the static settings by an earlier session before the timer starts
        // reading beatMode and colorEffectMode.
        resetConstant();
        setImage();
        setTimer();
        setVisulizer();


    }

    /**
     * The new view starts visible. Because visualizerEnabled is set to false here, a timer tick
     * hides it until the visualizer menu turns it on. The 50 dp margins hold only until
     * updateParameter replaces the layout params.
     */
    private void setVisulizer() {
        VideoSettings.visualizerEnabled=false;
        barVisualizer=new BarVisualizer(this);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(AppUtils.dp(50), AppUtils.dp(50), AppUtils.dp(50), AppUtils.dp(50));
        barVisualizer.setLayoutParams(layoutParams);
        fl_video_view.addView(barVisualizer);
    }


    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly. Only "Yes" does, after trying to show a loaded
        // interstitial; showInterstitialAd returns either way, so finish still runs.
        new android.app.AlertDialog.Builder(this)
                .setTitle("Alert!")
                .setMessage("Do you want to exit and remove changes?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showInterstitialAd();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * A fixed rate with no initial delay gives 25 ticks a second. The task runs on the Timer's own
     * thread, which is why each view change inside it goes through runOnUiThread.
     */
    private void setTimer() {
        timer=new Timer();
        timer.scheduleAtFixedRate(timerTask,0,40);
    }

    /**
     * Three independent sections (beat scale, visualizer, colour effect) each sit in their own
     * try, so a failure in one, such as a level index past the end of a list, skips only that
     * section for the tick.
     */
    private TimerTask timerTask=new TimerTask() {
        @Override
        public void run() {
            try {
                // beatMode "1" pulses the image with the music. Any other value resets the scale
                // to 1 on every tick.
                if (VideoSettings.beatMode.equals("1")) {
                    // While playback is paused, no update is posted, so the image keeps the last
                    // scale it was given.
                    if (mediaPlayer.isPlaying()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Maps playback time to a frameRate-per-second level index; for
                                    // example, 2500 ms gives 2.5 * 30 = 75.
                                    int x = (int) ((mediaPlayer.getCurrentPosition() * 0.001) * VideoSettings.frameRate);
                                    // A level of 128 gives 128 * 0.15 / 256 = 0.075, so the image
                                    // is drawn at 107.5%. A negative level falls back to normal
                                    // size.
                                    float amp = VideoSettings.beatLevels.get(x) * 0.15f / 256f;
                                    if (amp < 0) {
                                        iv_main.setScaleX(1f);
                                        iv_main.setScaleY(1f);
                                    } else {
                                        iv_main.setScaleX(1f + amp);
                                        iv_main.setScaleY(1f + amp);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } else {
                    // Posted on every tick while beat mode is off, which undoes any scale left
                    // over from beat mode.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                iv_main.setScaleX(1f);
                                iv_main.setScaleY(1f);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
            //************Visulizer*****************
            try {
                // The visualizer shows whenever enabled. Frames come from
                // VideoSettings.visualizerFrames at the same per-frameRate index as the beat
                // levels.
                if (VideoSettings.visualizerEnabled==true) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (barVisualizer.getVisibility()== View.INVISIBLE)
                                    barVisualizer.setVisibility(View.VISIBLE);
                                if (mediaPlayer.isPlaying()) {
                                    int x = (int) ((mediaPlayer.getCurrentPosition() * 0.001) * VideoSettings.frameRate);
                                    float[] data = VideoSettings.visualizerFrames.get(x);
                                    barVisualizer.updateAmplitudes(data);
                                } else {
                                    // Passes null while paused, so the bar view gets no amplitudes
                                    // until playback resumes.
                                    barVisualizer.updateAmplitudes(null);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    // Visibility is checked on the timer thread, and a hide is posted only when
                    // the view is still visible, so a disabled visualizer costs no UI posts.
                    if (barVisualizer.getVisibility()== View.VISIBLE)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    barVisualizer.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                }
                            }
                        });
                }
            }catch (Exception e) {
            }

            //*******************Color Effect************************
            try {
                // Mode 0 clears the tint. Modes 1 and 2 rebuild a saturation matrix from the
                // current beat level on every tick, even while paused, when the position stays
                // fixed.
                if (VideoSettings.colorEffectMode == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_main.clearColorFilter();
                        }
                    });
                } else if (VideoSettings.colorEffectMode == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int x = (int) ((mediaPlayer.getCurrentPosition() * 0.001) * VideoSettings.frameRate);
                                // In mode 1 a level of 64 gives amp 0.25 and saturation 0.75, so
                                // louder beats drain the colour; level 0 leaves full colour. Mode
                                // 2 below uses amp directly, so level 0 is greyscale and level 64
                                // gives saturation 0.25.
                                float amp = VideoSettings.beatLevels.get(x) * 1.0f / 256f;
                                ColorMatrix colorMatrix = new ColorMatrix();
                                colorMatrix.setSaturation(1 - amp);
                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                                iv_main.setColorFilter(filter);
                            } catch (Exception e) {
                            }
                        }
                    });
                } else if (VideoSettings.colorEffectMode == 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int x = (int) ((mediaPlayer.getCurrentPosition() * 0.001) * VideoSettings.frameRate);
                                float amp = VideoSettings.beatLevels.get(x) * 1.0f / 256f;
                                ColorMatrix colorMatrix = new ColorMatrix();
                                colorMatrix.setSaturation(amp);
                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                                iv_main.setColorFilter(filter);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Only these fields are reset. The image path, aspect, source bitmap and visualizer geometry
     * keep whatever values they already hold.
     */
    private void resetConstant() {
        VideoSettings.musicPath ="";
        VideoSettings.effectUrl ="";
        VideoSettings.frameUrl ="";
        VideoSettings.beatMode="1";
        VideoSettings.visualizerEnabled =VideoSettings.colorFilterEnabled=false;
        VideoSettings.colorEffectMode =0;
        VideoSettings.selectedFilter=0;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Same confirmation as back. Returning true consumes the up action, so the screen closes
        // only through the dialog's "Yes".
        new android.app.AlertDialog.Builder(this)
                .setTitle("Alert!")
                .setMessage("Do you want to exit and remove changes?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showInterstitialAd();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
        return true;
    }


    /**
     * Both caches are skipped, so the file at imagePath is decoded fresh each time, even if an
     * image at that path was loaded before.
     */
    private void setImage() {
        try{
            Glide.with(this)
                    .load(new File(VideoSettings.imagePath))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            iv_main.setImageDrawable(resource);
                            // Keeps the unfiltered original: updateFilter always filters from it,
                            // and createVideo takes the output size from it and refuses to start
                            // while it is null.
                            VideoSettings.sourceBitmap=((BitmapDrawable)resource).getBitmap();
                            // Ratio 9 shrinks the preview container to 80% of its laid-out size and
                            // makes a 28 x 50 dp portrait thumbnail. Ratio 16 gives 50 x 28 dp,
                            // and any other value gives a 50 dp square.
                            if(VideoSettings.aspectWidth==9){
                                // Posted so the resize reads the container's laid-out height and
                                // width rather than values taken before layout.
                                main.post(() -> {
                                    main.getLayoutParams().height=(int) (main.getHeight()*0.8);
                                    main.getLayoutParams().width=(int) (main.getWidth()*0.8);
                                    main.requestLayout();
                                });
                                // Scaling with filter false gives a nearest-neighbour thumbnail in
                                // the shared scaledBitmap.
                                VideoSettings.scaledBitmap= Bitmap.createScaledBitmap(VideoSettings.sourceBitmap,AppUtils.dp(28),AppUtils.dp(50),false);
                            }else if(VideoSettings.aspectWidth==16){
                                VideoSettings.scaledBitmap= Bitmap.createScaledBitmap(VideoSettings.sourceBitmap,AppUtils.dp(50),AppUtils.dp(28),false);
                            }else{
                                VideoSettings.scaledBitmap= Bitmap.createScaledBitmap(VideoSettings.sourceBitmap,AppUtils.dp(50),AppUtils.dp(50),false);
                            }
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }catch (Exception e){
            // Catches only failures raised while building the request. Errors in the load itself
            // arrive later, outside this try.
            Toast.makeText(this, "Image loading failed, Please try again.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Hides every fragment the manager holds, one transaction each. Commits are asynchronous, so
     * the hides apply after this method returns.
     */
    private void hideallFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * Does nothing for a tag that was never added.
     */
    private void hideFragment(String framentTag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(framentTag);
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    private void loadFragment(Fragment fragment, String framentTag) {
        // The first call adds the fragment under its tag; later calls only show the fragment under
        // that tag, so its state stays between tab switches, and one restored after a recreation
        // is shown instead of a second one.
        Fragment added = getSupportFragmentManager().findFragmentByTag(framentTag);
        if (added == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fram_create_video_menu, fragment, framentTag);
            transaction.commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(added).commit();
        }
    }

    /**
     * Must list the tabs in their on-screen left-to-right order, because setmenu adds up the
     * widths of earlier entries to find the scroll target. It is called only once, from
     * findViewById; a second call would add duplicates.
     */
    private void createmenulist() {
        menu_list.add(music_menu);
        menu_list.add(effec_menu);
        menu_list.add(animation_menu);
        menu_list.add(coloreffect_menu);
        menu_list.add(filter_menu);
        menu_list.add(frame_menu);
        menu_list.add(colorfilter_menu);
        menu_list.add(visualizer_menu);

    }

    /**
     * Every tab follows the same steps: highlight it, hide all menus, clear its flag if another
     * tab was clicked last, then toggle. For example, a second click on the shown music tab hides
     * it, and a third shows it again. Clicking effects and then music shows music at once, because
     * LastTag "2" resets musicflag.
     */
    private void onClickListener() {
        music_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(music_menu);
                hideallFragment();
                if(!LastTag.equals("1")){
                    musicflag=false;
                }
                if (!musicflag) {
                    loadFragment(createvideoMenuMusicFragment, "1");
                    musicflag=true;
                } else {
                    hideFragment("1");
                    musicflag=false;
                }
                LastTag = "1";
            }
        });
        effec_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(effec_menu);
                hideallFragment();
                if(!LastTag.equals("2")){
                    effectflag=false;
                }
                if (!effectflag) {
                    loadFragment(createVideoMenuEffectFragment, "2");
                    effectflag=true;
                } else {
                    hideFragment("2");
                    effectflag=false;
                }
                LastTag = "2";
            }
        });
        animation_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(animation_menu);
                hideallFragment();
                if(!LastTag.equals("3")){
                    animationflag=false;
                }
                if (!animationflag) {
                    loadFragment(createVideoMenuAnimationFragment, "3");
                    animationflag=true;
                    // The fragment still opens without music. The toast only warns that animation
                    // needs a track to show anything.
                    if(VideoSettings.musicPath.equals("")) Toast.makeText(getApplicationContext(), "Select music to see Animaiton",Toast.LENGTH_SHORT).show();
                } else{
                    hideFragment("3");
                    animationflag=false;
                }
                LastTag = "3";
            }
        });
        coloreffect_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(coloreffect_menu);
                hideallFragment();
                if(!LastTag.equals("4")){
                    coloreffectflag=false;
                }
                if (!coloreffectflag) {
                    loadFragment(createVideoMenuColorEffectFragment, "4");
                    coloreffectflag=true;
                    if(VideoSettings.musicPath.equals("")) Toast.makeText(getApplicationContext(), "Select music to see Color Effect",Toast.LENGTH_SHORT).show();
                } else{
                    hideFragment("4");
                    coloreffectflag=false;
                }
                LastTag = "4";
            }
        });
        filter_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(filter_menu);
                hideallFragment();
                if(!LastTag.equals("5")){
                    filterFlag=false;
                }
                if (!filterFlag) {
                    loadFragment(createVideoMenuFilterFragment, "5");
                    filterFlag=true;
                } else{
                    hideFragment("5");
                    filterFlag=false;
                }
                LastTag = "5";
            }
        });
        frame_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(frame_menu);
                hideallFragment();
                if(!LastTag.equals("6")){
                    frameflag=false;
                }
                if (!frameflag) {
                    loadFragment(createVideoMenuFrameFragment, "6");
                    frameflag=true;
                } else{
                    hideFragment("6");
                    frameflag=false;
                }
                LastTag = "6";
            }
        });
        colorfilter_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(colorfilter_menu);
                hideallFragment();
                if(!LastTag.equals("7")){
                    colorfilterflag=false;
                }
                if (!colorfilterflag) {
                    loadFragment(createVideoMenuColorFilterFragment, "7");
                    colorfilterflag=true;
                } else{
                    hideFragment("7");
                    colorfilterflag=false;
                }
                LastTag = "7";
            }
        });
        visualizer_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(visualizer_menu);
                hideallFragment();
                if(!LastTag.equals("8")){
                    visulizerflag=false;
                }
                if (!visulizerflag) {
                    // Saves the preview container's current pixel size in VideoSettings before the
                    // visualizer menu opens.
                    VideoSettings.viewWidth=fl_video_view.getWidth();
                    VideoSettings.viewHeight=fl_video_view.getHeight();
                    loadFragment(createVideoMenuVisulizerFragment, "8");
                    visulizerflag=true;
                    if(VideoSettings.musicPath.equals("")) Toast.makeText(getApplicationContext(), "Select music to see Visualizer Effect.",Toast.LENGTH_SHORT).show();
                } else{
                    hideFragment("8");
                    visulizerflag=false;
                }
                LastTag = "8";
            }
        });
    }

    /**
     * Tabs are matched by reference. Each tab before the selected one adds its width plus
     * AppUtils.dp(11) to the offset. If earlier tabs are 100 px wide and dp(11) gives 22, choosing
     * the third tab scrolls to 2 * 122 - 60 = 184. For the first tab the target is -60, which
     * HorizontalScrollView clamps to the start.
     */
    private void setmenu(LinearLayout id) {
        int scroll_width = 0;
        for (int i = 0; i < menu_list.size(); i++) {
            if (menu_list.get(i) == id) {

                menu_list.get(i).setBackgroundResource(R.drawable.changetransparency_drawable);
                ObjectAnimator.ofInt(hsv_create_video,
                        "scrollX", scroll_width - 60)
                        .setDuration(100)
                        .start();
            } else {
                scroll_width += menu_list.get(i).getWidth() + AppUtils.dp(11);
                menu_list.get(i).setBackgroundResource(0);
            }
        }
    }

    /**
     * Also creates the MediaPlayer and sets the static handle, so it must run before setTimer and
     * before anything that plays music.
     */
    private void findViewById() {
        iv_main = findViewById(R.id.iv_image);
        iv_frame = findViewById(R.id.iv_frame);
        music_menu = findViewById(R.id.ll_music);
        frame_menu = findViewById(R.id.ll_frame);
        lav_effect = findViewById(R.id.lav_effect);
        animation_menu = findViewById(R.id.ll_animation);
        effec_menu = findViewById(R.id.ll_effects);
        colorfilter_menu = findViewById(R.id.ll_color_filter);
        filter_menu = findViewById(R.id.ll_filter);
        visualizer_menu = findViewById(R.id.ll_visulizer);
        coloreffect_menu = findViewById(R.id.ll_color_effect);
        hsv_create_video = findViewById(R.id.createvideo_hsv);
        main = findViewById(R.id.main);
        fl_video_view = findViewById(R.id.fl_video_view);
        view_colorfilter = findViewById(R.id.view_colorfilter);
        mediaPlayer = new MediaPlayer();
        createVideo = this;
        createmenulist();
    }

    @Override
    public void hideFragmentinterface(String framentTag) {
        hideFragment(framentTag);
        musicflag=false;
    }

    @Override
    public void updateseekbarvalue(int min, int max) {
        seekbarminvalue = min;
        seekbarmaxvalue = max;
    }

    @Override
    public void updateFrame() {
        if(VideoSettings.frameUrl.equals("")){
            Glide.with(this).clear(iv_frame);
        }else{
            Glide.with(this).load(VideoSettings.frameUrl).into(iv_frame);
        }
    }

    @Override
    public void updateParameter() {
        try {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(VideoSettings.visualizerWidth,
                    VideoSettings.visualizerHeight);
            layoutParams.setMargins(VideoSettings.visualizerX, VideoSettings.visualizerY, 0, 0);
            barVisualizer.setLayoutParams(layoutParams);
        }catch (Exception e){
        }
    }

    @Override
    public void updateFreqBank() {
        barVisualizer.setFreqBand(VideoSettings.freqBand);
    }

    @Override
    public void updateBarHeight() {
        barVisualizer.setMaxHeight(VideoSettings.maxHeight);
    }

    @Override
    public void updateStrockWidth() {
        barVisualizer.setStrockwidth(VideoSettings.strokeWidth);
    }

    @Override
    public void updateAngle() {
        barVisualizer.setAngle(VideoSettings.angle);
    }

    @Override
    public void updateColor() {
        barVisualizer.setColor(VideoSettings.color);
    }

    @Override
    public void updateRainbow() {
        barVisualizer.applyColor(VideoSettings.visualizerWidth, VideoSettings.color);
    }

    @Override
    public void updateColorFilter() {
        if(VideoSettings.colorFilterEnabled){
            view_colorfilter.setBackgroundColor(VideoSettings.colorFilterColor);
        }else{
            view_colorfilter.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public void updateEffect() {
        if(VideoSettings.effectUrl.equals("")){
            lav_effect.cancelAnimation();
            lav_effect.clearAnimation();
            lav_effect.setImageAlpha(0);
        }else{
            lav_effect.setImageAlpha(0xff);
            lav_effect.setAnimationFromUrl(VideoSettings.effectUrl);
            lav_effect.playAnimation();
            lav_effect.setRepeatCount(LottieDrawable.INFINITE);
        }
    }

    @Override
    public void updateRadius() {
        barVisualizer.setRadious(VideoSettings.radius);
    }

    @Override
    public void updateFilter(int mFilterAdjusterIndex) {
        FilterProcessor mFilterProcessor = new FilterProcessor(this);
        Bitmap filtered = mFilterProcessor.applyFilter(mFilterAdjusterIndex, 0, VideoSettings.sourceBitmap);
        iv_main.setImageBitmap(filtered);
    }

    @Override
    public void updateRotation() {
        barVisualizer.setRotation(VideoSettings.rotation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.round) {
            createVideo();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Music must be chosen first, then the source bitmap must have loaded. Seconds are truncated
     * separately: min 12500 and max 42400 give a duration of 29 s (from 29900 ms) but start 12 and
     * end 42.
     */
    private void createVideo() {
        if(VideoSettings.musicPath.equals("")){
            Toast.makeText(this, "Select music first",Toast.LENGTH_SHORT).show();
        }else if(VideoSettings.sourceBitmap!=null){
            VideoSettings.durationSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(seekbarmaxvalue - seekbarminvalue);
            VideoSettings.startSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(seekbarminvalue);
            VideoSettings.endSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(seekbarmaxvalue);

            String currentTimeStamp = new SimpleDateFormat("yyyyMMddHHmmss").
                    format(Calendar.getInstance().getTime());
            VideoSettings.outputPath = VideoSettings.videoDir + "vide_" + currentTimeStamp + ".mp4";
            // The output size is the decoded image size, not the aspect chosen for the preview.
            VideoSettings.videoWidth=VideoSettings.sourceBitmap.getWidth();
            VideoSettings.videoHeight=VideoSettings.sourceBitmap.getHeight();

            // Above 30 s the user must confirm. A duration of exactly 30 goes straight to
            // processing.
            if(VideoSettings.durationSeconds >30){
                 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setTitle("Alert!");
                 builder.setMessage("More then 30 seconds video take longer time to complete.");
                 builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialogInterface, int i) {
                     Intent intent = new Intent(CreateVideoActivity.this, ProcessingDialogActivity.class);
                     startActivity(intent);
                     // The processing screen starts first and the interstitial is shown
                     // afterwards, over it if one is loaded.
                     showInterstitialAd();
                     }
                 });
                 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialogInterface, int i) {
                     }
                 });
                 // Not cancelable, so only Save or Cancel closes the dialog.
                 builder.setCancelable(false);
                 builder.show();
            } else {
                Intent intent = new Intent(this, ProcessingDialogActivity.class);
                startActivity(intent);
                showInterstitialAd();
            }
        }else {
            Toast.makeText(this, "Image loading failed, Please try again.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Released before the timers are cancelled; a tick that runs in between fails inside its
        // own try block. The static fields are set to null so the released player is not reached
        // again and this screen is not kept.
        mediaPlayer.release();
        mediaPlayer = null;
        if (createVideo == this) createVideo = null;
        try{
            timer.cancel();
        }catch (Exception e){

        }
        try{
            adTimer.cancel();
        }catch (Exception e){

        }

        super.onDestroy();
    }

    /**
     * Created once by getInterstitial and reused; its listener asks for the next ad after each
     * dismissal.
     */
    public AdMostInterstitial adMostInterstitial;
    /**
     * The first run is immediate, then every 20 s. The banner is rebuilt on each run while
     * adstatus is true.
     */
    private void loadad(){
        adTimer=new Timer();
        adTimer.scheduleAtFixedRate(adTimerTask,0,20000);
        getInterstitial();
    }

    private void loadBanner() {

        AdMostView ams = new AdMostView(this, "ADMOST_BANNER_ZONE_ID",new AdMostViewListener() {

            public void onFail(int iError) {
            }

            public void onReady(String network, int width, View adView) {

                // Clears the container before adding, so each reload replaces the previous banner
                // instead of stacking.
                LinearLayout ll_ad = findViewById(R.id.admost_view_create_video);
                ll_ad.removeAllViews();

                //parent null control
                if (adView.getParent() != null && adView.getParent() instanceof ViewGroup)
                    ((ViewGroup) adView.getParent()).removeAllViews();

                ll_ad.addView(adView);
            }

            public void onClick(String network) {
            }

        }, null);

        ams.load();
    }

    /**
     * Creates the interstitial only once but calls refreshAd on every call, including after each
     * dismissal and after any failed show.
     */
    private void getInterstitial() {
        if (adMostInterstitial == null)
            adMostInterstitial = new AdMostInterstitial(this, "ADMOST_INTERSTITIAL_ZONE_ID", new AdMostAdListener() {

                public void onStatusChanged(int status) {
                }

                public void onDismiss(String network) {
                    getInterstitial();
                }

                public void onComplete(String network) {
                }

                // Called if ad is showed
                public void onShown(String network) {

                }

                public void onClicked(String network) {
                }

                public void onReady(String network, int type) {
                }

                public void onFail(int iError) {
                }
            });
        adMostInterstitial.refreshAd(false);
    }

    /**
     * Returns without waiting either way: if no ad is loaded, or showing one throws, it just
     * requests a new ad, so the caller's finish or navigation still goes ahead.
     */
    private void showInterstitialAd(){
        if (adMostInterstitial != null && adMostInterstitial.isLoaded()) {
            try {
                adMostInterstitial.show();
            }catch (Exception e){
                getInterstitial();
            }
        } else {
            getInterstitial();
        }
    }

    /**
     * Runs on the ad timer's thread. It skips the reload while paused but keeps ticking until
     * onDestroy cancels it.
     */
    public TimerTask adTimerTask = new TimerTask() {
        @Override
        public void run() {
            if(adstatus)
                loadBanner();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops banner reloads while the screen is not in front. The preview timer is not paused.
        adstatus=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the next ad timer tick reload the banner again.
        adstatus=true;

    }
}
