/*
 * Lets the user pick one image to edit, either from the camera or from an album picker, and passes
 * it to ImageEditActivity as a Bitmap extra or a file path. After the handoff it shows an
 * interstitial ad and finishes. onCreate wires the views, starts the ads, asks for storage
 * permission and initialises PickerHelper. The two holder taps start the camera (request 0) or the
 * picker (request 2), and onActivityResult handles what comes back. Entry and exit are animated:
 * flyIn runs in onStart and flyOut in back, up and dialog-cancel paths, and the shared
 * click_status flag keeps a second exit from starting while one is running.
 */
package vide.video.maker.editor.activities;

import admost.sdk.AdMostInterstitial;
import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostAdListener;
import admost.sdk.listener.AdMostViewListener;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;

import media.picker.album.lib.builder.PickerConfig;
import media.picker.album.lib.builder.PickerHelper;

import vide.video.maker.editor.utils.AppUtils;

import vide.video.maker.editor.R;
import vide.video.maker.editor.gallary.models.album.entity.Photo;

/**
 * Click listener for the two image-source holders, which are matched by reference in onClick.
 */
public class ImageSelectActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = ImageSelectActivity.class.getSimpleName() + "-->";
    private RelativeLayout top_holder, bottom_holder;
    private ConstraintLayout step_number;
    private static final String[] PERMISSION = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA_PERMISSION = { Manifest.permission.CAMERA };
    private Animation animation;
    public AdMostInterstitial adMostInterstitial;
    /**
     * Set to false by flyOut so that a second back or up press during the exit animation does
     * nothing. It is set back to true by flyIn each time the activity starts.
     */
    private boolean click_status =  true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        // This assumes the theme provides a support action bar. The up arrow is routed to
        // onSupportNavigateUp, which plays the exit animation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        adload();
        findViewById();
        OnClickListener();
        // Asks for storage access with request code 1. A denial is handled in
        // onRequestPermissionsResult, which keeps offering the request again until the user grants
        // it or cancels.
        AppUtils.requestPermissions(this,PERMISSION,1);
        // The picker is initialised here, before any tap on bottom_holder can call
        // PickerHelper.createAlbum.
        PickerHelper.init(this);
    }

    private void adload() {
        loadbanner();
        getInterstitial();
    }

    private void loadbanner() {

        AdMostView adMostView = new AdMostView(this, "YOUR_ADMOST_BANNER_ZONE_ID",
                new AdMostViewListener() {
                    @Override
                    public void onFail(int reasonCode) {
                    }

                    @Override
                    public void onClick(String network) {
                    }

                    @Override
                    public void onReady(String network, int reasonCode, View view) {
                        // The ad container is cleared first so that a repeated onReady shows one
                        // banner rather than a stack of them.
                        LinearLayout adViewContainer = findViewById(R.id.ad_view_container);
                        adViewContainer.removeAllViews();

                        // Detach the ad view from any previous parent before adding it
                        if ( view.getParent() != null && view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeAllViews();
                        }
                        adViewContainer.addView(view);
                    }
                }, null);
        adMostView.load();
    }

    /**
     * Creates the interstitial only once and asks it to refresh on every call. It runs at startup,
     * after each dismissal, and whenever a show is attempted before an ad is loaded.
     */
    private void getInterstitial(){
        if(adMostInterstitial == null){
            adMostInterstitial = new AdMostInterstitial(this, "YOUR_ADMOST_INTERSTITIAL_ZONE_ID",
                    new AdMostAdListener() {
                        @Override
                        public void onStatusChanged(int status) {
                        }

                        @Override
                        public void onReady(String network, int price) {
                        }

                        @Override
                        public void onFail(int reasonCode) {
                        }

                        @Override
                        public void onShown(String network) {
                        }

                        @Override
                        public void onDismiss(String network) {
                            // Reloads after a dismissal so that an ad is ready for the next
                            // handoff.
                            getInterstitial();
                        }

                        @Override
                        public void onClicked(String network) {
                        }

                        @Override
                        public void onComplete(String network) {
                        }
                    }
            );
        }

        adMostInterstitial.refreshAd(false);
    }

    /**
     * Shows the interstitial only if one is loaded. Otherwise, or if show throws, it asks for a
     * reload instead, so the caller never has to wait for an ad.
     */
    private void showInterstitialAd() {
        if ( adMostInterstitial != null && adMostInterstitial.isLoaded() ) {
            try {
                adMostInterstitial.show();
            }
            catch (Exception e){
                getInterstitial();
            }
        }else{
            getInterstitial();
        }

    }

    private void OnClickListener() {
        top_holder.setOnClickListener(this);
        bottom_holder.setOnClickListener(this);

    }

    private void findViewById() {
        top_holder = findViewById(R.id.image_select_top_holder);
        bottom_holder = findViewById(R.id.image_select_bottom_holder);
        step_number = findViewById(R.id.current_step_number);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework the up action was handled. The activity actually
        // finishes later, when flyOut's animation ends.
        flyOut("finish");
        return true;
    }

    @Override
    public void onStop() {
        // Turns off the default window transition so the holder animations are the only visible
        // transition.
        overridePendingTransition(0, 0);
        super.onStop();
    }

    @Override
    public void onStart() {
        overridePendingTransition(0, 0);
        // Replays the entry animation every time the activity becomes visible, for example after
        // returning from the camera, and re-arms click_status.
        flyIn();
        super.onStart();
    }

    // Finishes the activity, or invokes the no-argument method with the given name
    private void callMethod(String call_method){
        // "finish" is handled directly. Any other name must match a no-argument method declared on
        // the runtime class; a lookup or invocation failure is silently ignored.
        if (call_method.equals("finish")){
            overridePendingTransition(0, 0);
            finish();
        }else {
            try {
                Method method = getClass().getDeclaredMethod(call_method);
                method.invoke(this);
            } catch (Exception e) {
            }
        }
    }

    private void flyIn() {
        click_status = true;
        animation = AnimationUtils.loadAnimation(this, R.anim.top_holder_in);
        top_holder.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(this, R.anim.bottom_holder_in);
        bottom_holder.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(this, R.anim.step_number_in);
        step_number.startAnimation(animation);
    }

    /**
     * Starts all three exit animations together. Only the last one assigned, bottom_holder_out,
     * gets the listener, so the action runs once when that animation ends.
     */
    private void flyOut(final String action) {
        if(click_status) {
            click_status = false;
            animation = AnimationUtils.loadAnimation(this, R.anim.step_number_out);
            step_number.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(this, R.anim.top_holder_out);
            top_holder.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(this, R.anim.bottom_holder_out);
            bottom_holder.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    callMethod(action);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the activity closes only after the exit
        // animation finishes.
        flyOut("finish");
    }

    @Override
    public void onClick(View v) {
        if (v == top_holder) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M onward, the camera needs a runtime grant. Unless the helper
                // returns PackageManager.PERMISSION_GRANTED (0), the grant is requested with code
                // 2, and the user must tap again after granting it.
                if (AppUtils.countMissingPermissions(CAMERA_PERMISSION,this) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(CAMERA_PERMISSION, 2);
                }else {
                    // With no output Uri supplied, the camera app returns only a small thumbnail
                    // Bitmap in the "data" extra, which case 0 below reads.
                    Intent pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(pictureActionIntent, 0);
                }
            }else{
                // Before Android M, permissions are granted at install time, so the camera opens
                // directly.
                Intent pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(pictureActionIntent, 0);
            }

        }
        if(v == bottom_holder){
            // The picker returns its result under request code 2, which is handled in
            // onActivityResult.
            PickerHelper.createAlbum(this ,false , true , PickerConfig.getInstance()).start(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves the user on this screen with nothing changed.
        if(resultCode != Activity.RESULT_CANCELED){
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK && data != null) {
                        // The thumbnail is passed to the editor as a parcelable extra, while
                        // picker results pass a file path instead.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        Intent intent = new Intent(this, ImageEditActivity.class);
                        intent.putExtra("BitmapImage", bitmap);
                        startActivity(intent);
                        // The bitmap is recycled only after startActivity has been called with the
                        // intent carrying it.
                        bitmap.recycle();
                        // Each successful handoff follows the same order: start the editor, try to
                        // show an ad, then finish this screen so that back from the editor skips
                        // it.
                        showInterstitialAd();
                        finish();
                    }
                    break;
                case 1:
                    // This case resolves a content Uri to a file path by querying its MediaStore
                    // DATA column. It reads only the first row, and if the cursor is null nothing
                    // happens.
                    if ((resultCode == RESULT_OK) && (data != null)) {
                        Uri selectedImage = data.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        if(selectedImage != null) {
                            Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                            if (c != null) {
                                c.moveToFirst();
                                int columnIndex = c.getColumnIndex(filePath[0]);
                                String picturePath = c.getString(columnIndex);
                                Intent intent = new Intent(this, ImageEditActivity.class);
                                intent.putExtra("BitmapImagePath", picturePath);
                                startActivity(intent);
                                c.close();
                                showInterstitialAd();
                                finish();
                            }
                        }
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        // Only the first selected photo is used. Its path is read from the list
                        // the picker stores under "keyOfEasyPhotosResult".
                        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                        String picturePath = resultPhotos.get(0).path;
                        Intent intent = new Intent(this, ImageEditActivity.class);
                        intent.putExtra("BitmapImagePath", picturePath);
                        startActivity(intent);
                        showInterstitialAd();
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 covers the storage request made in onCreate. Any permission still missing opens a
        // dialog that the user cannot dismiss by tapping outside it.
        if(requestCode == 1) {
            if (AppUtils.countMissingPermissions(permissions,this) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("You need to allow access to the permissions");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This asks again for the same permissions with the same code, so a
                        // repeated denial brings this dialog back.
                        AppUtils.requestPermissions(ImageSelectActivity.this, permissions, requestCode);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining leaves through the normal exit animation, which then finishes
                        // the activity.
                        flyOut("finish");
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }

        // Code 2 covers the camera request from onClick and follows the same dialog loop. A grant
        // does not open the camera by itself.
        if(requestCode == 2) {
            if (AppUtils.countMissingPermissions(permissions,this) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("You need to allow access to the permissions");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.requestPermissions(ImageSelectActivity.this, permissions, requestCode);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        flyOut("finish");
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }


}
