/*
 * Builds a newest-first list of the video files in VideoSettings.videoDir and shows it in a
 * vertical RecyclerView, with a native ad loaded into the native_ad container. onCreate sets the
 * theme and layout, starts the ad load, binds the views and the back button, then either calls
 * filldata at once or asks for the storage permissions with request code 0.
 * onRequestPermissionsResult checks that same code: when the permissions are granted it calls
 * filldata, and otherwise it shows a dialog that asks again or closes the screen. filldata turns
 * each readable media file into one row with its path, name, size and duration.
 */
package vide.video.maker.editor.activities;

import admost.sdk.AdMostView;
import admost.sdk.AdMostViewBinder;
import admost.sdk.listener.AdMostViewListener;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FourFieldHolder;

import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import vide.video.maker.editor.R;
import vide.video.maker.editor.adaptors.MyVideoAdaptor;

/**
 * Lists the rendered videos found in VideoSettings.videoDir, newest first. On Android 6.0
 * and later this happens only after the storage permissions are granted.
 */
public class MyVideoActivity extends AppCompatActivity implements View.OnClickListener {
    /*
     * Library use : RecyclerView
     * Description : Use for show list of My Video
     * Library use : ImageView
     * Description : Use for going back
     *
     * */
    public String TAG = MyVideoActivity.class.getSimpleName()+"-->";
    /**
     * Made new and empty by each filldata call, then filled one row per readable file; every
     * adapter built in filldata wraps this same list.
     */
    public ArrayList<FourFieldHolder> myVideoDataModels;
    /**
     * Holds the row being built inside filldata's loop and is replaced for each file, so after a
     * fill it refers to the last file handled.
     */
    public FourFieldHolder myVideoDataModel;

    /***********************************************************************************************
     * Adapter Declaration
     ***********************************************************************************************/

    public MyVideoAdaptor myVideoAdaptor;

    /***********************************************************************************************
     * View Declaration
     ***********************************************************************************************/

    private ImageView toolbar_back;
    private RecyclerView rv_myvideolist;
    /***********************************************************************************************
     * Set Permission
     **********************************************************************************************/

    private static final String[] PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /***********************************************************************************************
     * findViewById Method
     **********************************************************************************************/

    private void findViewById() {
        toolbar_back = findViewById(R.id.toolbar_back);
        rv_myvideolist = findViewById(R.id.rv_myvideolist);
        // Vertical and not reversed, so the list's order is shown as it is, and the newest file
        // appears at the top.
        rv_myvideolist.setLayoutManager(new LinearLayoutManager(MyVideoActivity.this, RecyclerView.VERTICAL, false));

    }


    // AdMost-Add


    private void loadad() {
        AdMostViewBinder binder = null;

        AdMostView adMostNativeAd = new AdMostView(this, "YOUR_ADMOST_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onFail(int reason) {

            }

            @Override
            public void onReady(String network, int adscount, View nativeView) {
                LinearLayout linearLayout = findViewById(R.id.native_ad);
                // Clears any ad placed by an earlier onReady so that only the new one is shown.
                linearLayout.removeAllViews();

                // A view can have only one parent, and addView throws if nativeView is still
                // attached elsewhere, so it is first detached by clearing its old parent.
                if (nativeView.getParent() != null && nativeView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) nativeView.getParent()).removeAllViews();
                }

                linearLayout.addView(nativeView);
            }

            @Override
            public void onClick(String network) {

            }
        }, binder);
        // Only starts the request; the ad arrives later through onReady, which looks up the
        // container that setContentView has already inflated.
        adMostNativeAd.load();
    }

    /***********************************************************************************************
     * OnClickListener Method
     **********************************************************************************************/

    private void setOnClickListener() {
        toolbar_back.setOnClickListener(this);
    }


    /**
     * Rebuilds the rows from the directory's files. Any exception outside the per-file metadata
     * read ends the fill, and rows already handed to an adapter stay on screen.
     */
    public void filldata() {
        try {
            myVideoDataModels = new ArrayList<>();
            File directory = new File(VideoSettings.videoDir);

            File[] files = directory.listFiles();

            // Newest videos first
            if (files != null && files.length > 1) {
                // The length check skips sorting when there are zero or one files, since the order
                // can't change.
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // The arguments are reversed so larger timestamps come first: f1 at 1000
                        // and f2 at 2000 gives a positive result, so f2 sorts ahead. Long.compare
                        // avoids the overflow that subtracting two longs and casting to int could
                        // cause.
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                });
            }

            for (File file : files) {
                myVideoDataModel = new FourFieldHolder();
                myVideoDataModel.setPath(file.getPath());
                myVideoDataModel.setName(file.getName());

                // Bytes are turned into megabytes with one decimal: 5,242,880 bytes / 1024 =
                // 5120.0, / 1024 = 5.0, giving "5.0 MB". String.format without a Locale uses the
                // device's decimal separator, so some locales show "5,0 MB".
                String size = String.format("%.1f", (file.length() / 1024.0f) / 1024.0f) + " MB";
                myVideoDataModel.setSize(size);


                // One retriever per file. The finally block releases it even when the catch runs
                // continue, because finally runs before control leaves the try.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // setDataSource throws if the file can't be read as media. That file is left
                    // out, and the rest are still listed.
                    retriever.setDataSource(file.getPath());
                    // The value comes back as a string, and AppUtils.formatDuration turns it into
                    // the text stored on the row.
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String longVersion = AppUtils.formatDuration(duration);
                    myVideoDataModel.setDuration(longVersion);
                } catch (Exception e) {
                    // Skips the add below, so the file gets no row.
                    continue;
                } finally {
                    retriever.release();
                }


                myVideoDataModels.add(myVideoDataModel);

                // A new adapter over the same growing list is set after every added file, so the
                // list fills on screen one row at a time while the loop runs.
                myVideoAdaptor = new MyVideoAdaptor(this, myVideoDataModels);
                rv_myvideolist.setAdapter(myVideoAdaptor);
                rv_myvideolist.refreshDrawableState();

            }
        } catch (Exception e) {
        }
    }

    /***********************************************************************************************
     * onClick Method
     **********************************************************************************************/

    @Override
    public void onClick(View view) {
        if (view == toolbar_back) {
            finish();
        }
    }

    /***********************************************************************************************
     * onCreate Method
     **********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the views inflated from the layout pick up the dark theme.
        setTheme(R.style.AppTheme_Dark);

        setContentView(R.layout.my_video_layout);
// Runs after setContentView, because onReady looks up native_ad in the inflated layout.
loadad();
        findViewById();
        setOnClickListener();


        // Below Android 6.0, storage permissions are granted at install, and from Android 11 on an
        // app targeting it can't get them (nor needs them for its own media folder), so the list
        // is filled at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // A count of zero leads straight to filldata. Otherwise the request goes out with code
            // 0, and the list is filled later from onRequestPermissionsResult.
            int missingPermissions = AppUtils.countMissingPermissions(PERMISSION, this);
            if (missingPermissions == 0) {
                filldata();
            } else {
                AppUtils.requestPermissions(this, PERMISSION, 0);
            }
        } else {
            filldata();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // Checks the permissions handed back to this callback, not the PERMISSION array. On Ok
            // they are requested again with the same code, so this callback runs again, until they
            // are granted or the user picks Cancel.
            int missingPermissionCount = AppUtils.countMissingPermissions(permissions, this);
            if (missingPermissionCount != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("You need to allow access to the permissions");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.requestPermissions(MyVideoActivity.this, permissions, requestCode);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MyVideoActivity.this.finish();
                    }
                });
                // Back and outside touches don't close the dialog, so only Ok or Cancel can, and
                // the screen never stays open with an empty list and no prompt.
                builder.setCancelable(false);
                builder.show();
                // Keeps filldata from running while permissions are still missing.
                return;
            }
            filldata();
        }
    }
}
