/*
 * Home screen. On creation it initialises the AdMost SDK, points the VideoSettings video, temp and
 * base directories at the app's first external media folder, fetches a key through AppUtils,
 * requests a messaging token, binds the buttons and popup menu, plays a looping gift animation and
 * may show a rate dialog. The create and my-video buttons open ImageSelectActivity and
 * MyVideoActivity, each followed by an interstitial attempt. The menu opens the store page or a
 * share sheet. Three SharedPreferences entries in "mypreferences", RanBefore, LastDay and Never,
 * decide whether the rate dialog appears, and back shows a NativeAdDialog.
 */
package vide.video.maker.editor.activities;

import admost.sdk.AdMostInterstitial;
import admost.sdk.AdMostView;
import admost.sdk.base.AdMost;
import admost.sdk.base.AdMostConfiguration;
import admost.sdk.listener.AdMostAdListener;
import admost.sdk.listener.AdMostInitListener;
import admost.sdk.listener.AdMostViewListener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import app.dialog.NativeAdDialog;
import app.dialog.RateDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

import java.io.File;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import vide.video.maker.editor.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    public String TAG = MainActivity.class.getSimpleName() + "-->";

    private ImageView iv_create_video, iv_my_video, toolbar_menu;
    private LinearLayout ll_create_video, ll_my_video;
    public PopupMenu popupFlipMenu;
    public LottieAnimationView lav_gift_ad;
    public AdMostInterstitial adMostInterstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        adload();
        setpath();
        AppUtils.fetchPublicKey(this);
        firebaseMessage();
        findViewById();
        setOnClickListener();
        loadlottie();
        rateus();
    }


    private void adload() {

        // Native and interstitial ads are requested only after the SDK reports that init
        // completed. If init fails, nothing is loaded until showInterstitialAd calls
        // getInterstitial.
        AdMostConfiguration.Builder builder = new AdMostConfiguration.Builder(this, "YOUR_ADMOST_APP_ID");
        builder.showUIWarningsForDebuggableBuild(false);
        AdMost.getInstance().init(builder.build(), new AdMostInitListener() {

            @Override
            public void onInitCompleted() {
                loadNative();
                getInterstitial();
            }

            @Override
            public void onInitFailed(int statusCode) {
            }
        });

    }

    private void rateus() {

        // The dialog appears only when the app ran before, the day changed since LastDay and Never
        // is false. isFirstTime seeds LastDay on the first launch, and || then skips isNextDay. On
        // later launches isNextDay stores today whenever the day differs, so the dialog appears at
        // most once per calendar day.
        if (isFirstTime() || !isNextDay() || isNever()) {
        } else {
            RateDialog rateDialog = new RateDialog(this);
            rateDialog.show();
        }

    }

    private boolean isNextDay() {
        SharedPreferences sharedPreferences = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        // The default is today, so a missing LastDay counts as the same day. The ddMMyy strings
        // are compared only for equality, so any change of day, forward or back, counts.
        String lastDay = sharedPreferences.getString("LastDay", new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()));
        String today = new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());

        if (!lastDay.equals(today)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastDay", new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()));
            // commit writes synchronously, so the new day is stored before the method returns.
            editor.commit();
            return true;
        }
        return false;
    }

    private boolean isFirstTime() {
        SharedPreferences sharedPreferences = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        // Returns true only on the first call for this preferences file. That call also records
        // RanBefore and seeds LastDay with today.
        boolean ranBefore = sharedPreferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.putString("LastDay", new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()));
            editor.commit();
        }

        return !ranBefore;
    }

    private boolean isNever() {
        SharedPreferences sharedPreferences = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        // No code in this class writes Never; it is only read here.
        return sharedPreferences.getBoolean("Never", false);
    }

    private void loadlottie() {
        String url = "https://assets6.lottiefiles.com/packages/lf20_OVUAVI.json";
        // The animation is fetched from a remote JSON file and loops indefinitely. lav_gift_ad
        // must already be bound when this runs.
        lav_gift_ad.setAnimationFromUrl(url);
        lav_gift_ad.setRepeatCount(LottieDrawable.INFINITE);
        lav_gift_ad.playAnimation();
    }

    private void setpath() {
        // Index 0 is the primary external media directory. The paths end in "/", and mkdirs
        // creates any missing parent folders and does nothing when they already exist.
        String extPath = getExternalMediaDirs()[0].getAbsolutePath();
        VideoSettings.videoDir = extPath + "/Vide Video/";
        VideoSettings.tempDir = extPath + "/Vide Temp/";
        VideoSettings.baseDir = extPath + "/";
        new File(VideoSettings.videoDir).mkdirs();
        new File(VideoSettings.tempDir).mkdirs();
    }

    private void findViewById() {
        ll_create_video = findViewById(R.id.ll_create_video);
        iv_create_video = findViewById(R.id.iv_create_video);
        ll_my_video = findViewById(R.id.ll_my_video);
        iv_my_video = findViewById(R.id.iv_my_video);
        toolbar_menu = findViewById(R.id.toolbar_menu);
        lav_gift_ad = findViewById(R.id.lav_gift_ad);

        // Anchored to the menu icon and inflated once. Each tap shows the same instance, and this
        // activity handles its item clicks.
        popupFlipMenu = new PopupMenu(this, toolbar_menu);
        popupFlipMenu.getMenuInflater().inflate(R.menu.menu_popup, popupFlipMenu.getMenu());
    }

    private void setOnClickListener() {
        ll_create_video.setOnClickListener(this);
        iv_create_video.setOnClickListener(this);
        ll_my_video.setOnClickListener(this);
        iv_my_video.setOnClickListener(this);
        toolbar_menu.setOnClickListener(this);

        popupFlipMenu.setOnMenuItemClickListener(this);
        lav_gift_ad.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each layout and its icon carry their own listener, so both routes trigger the same
        // action.
        if (view == ll_create_video || view == iv_create_video) {
            startActivity(new Intent(MainActivity.this, ImageSelectActivity.class));
            showInterstitialAd();
        } else if (view == ll_my_video || view == iv_my_video) {
            startActivity(new Intent(MainActivity.this, MyVideoActivity.class));
            showInterstitialAd();
        } else if (view == toolbar_menu) {
            popupFlipMenu.show();
        } else if (view == lav_gift_ad) {
            showInterstitialAd();
        }
    }

    private void firebaseMessage() {
        // Get token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the error is logged and no token is read.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close this activity by itself; the NativeAdDialog
        // is shown instead.
        NativeAdDialog nativeAdDialog = new NativeAdDialog(this);
        nativeAdDialog.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.action_rate:
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // The market scheme needs an installed store app. Without one,
                // ActivityNotFoundException is caught and a toast is shown.
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a store link built from this app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Make awesome videos using this application:-  https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }

        // Returns false for every item, including the two handled above.
        return false;
    }

    private void loadNative() {
        AdMostView avMostViewNative = new AdMostView(this, "YOUR_MAIN_NATIVE_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onReady(String zoneId, int activeNetworkId, View view) {
                // The ready ad view may still sit in an earlier parent, which is emptied first
                // because a view with a parent cannot be added to another ViewGroup.
                LinearLayout ll_native = findViewById(R.id.ll_native);
                ll_native.removeAllViews();
                if (view.getParent() != null) {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeAllViews();
                    }
                }
                ll_native.addView(view);

            }

            @Override
            public void onClick(String zoneId) {

            }

            @Override
            public void onFail(int statusCode) {
            }
        }, null);
        avMostViewNative.load();
    }

    private void showInterstitialAd() {
        // Shows a loaded ad. Otherwise, or if show throws, getInterstitial creates or reloads one,
        // so this call may show nothing.
        if (adMostInterstitial != null) {
            if (adMostInterstitial.isLoaded()) {
                try {
                    adMostInterstitial.show();
                } catch (Exception e) {
                    getInterstitial();
                }
            } else {
                getInterstitial();
            }
        } else {
            getInterstitial();
        }
    }

    private void getInterstitial() {
        // Creates the interstitial once and refreshes it on each call. onDismiss calls back in, so
        // a new ad is requested after every close.
        if (adMostInterstitial == null) {
            adMostInterstitial = new AdMostInterstitial(this, "YOUR_INTERSTITIAL_ZONE_ID", new AdMostAdListener() {
                @Override
                public void onStatusChanged(int i) {

                }

                @Override
                public void onReady(String network, int price) {
                }

                @Override
                public void onFail(int statusCode) {
                }

                @Override
                public void onShown(String network) {
                }

                @Override
                public void onClicked(String network) {
                }

                @Override
                public void onComplete(String network) {
                }

                @Override
                public void onDismiss(String network) {
                    getInterstitial();
                }
            });

        }
        adMostInterstitial.refreshAd(false);
    }

}
