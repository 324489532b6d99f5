/*
 * Lets the user place text, emoji and sticker overlays on the image at VideoSettings.imagePath,
 * then flattens them into that file before opening CreateVideoActivity. onCreate requests ads,
 * binds views and click handlers, shows the image through Glide and builds a PhotoEditor on the
 * PhotoEditorView. The emoji sheet, the sticker sheet and the text dialog report back through
 * listener callbacks, which add or edit overlays through photoEditor. Tapping next runs
 * ProcessImageTask: it hides each overlay's close button and border, decodes the file in the
 * background, draws every FrameLayout child onto a mutable copy on the UI thread and saves the
 * result over the same path. Skip opens CreateVideoActivity without saving, and both exits try to
 * show an interstitial and finish.
 */
package vide.video.maker.editor.activities;

import admost.sdk.AdMostInterstitial;
import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostAdListener;
import admost.sdk.listener.AdMostViewListener;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.video.maker.core.photoeditor.PhotoEditor;
import app.video.maker.core.photoeditor.PhotoEditorListener;
import app.video.maker.core.photoeditor.TextStyleBuilder;
import app.video.maker.core.photoeditor.ViewItem;
import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.FutureTask;

import vide.video.maker.editor.ImageUpdate.PhotoEditorView;
import vide.video.maker.editor.R;
import vide.video.maker.editor.fragments.ImageUpdateEmojiBSFragment;
import vide.video.maker.editor.fragments.ImageUpdateStickerBSFragment;
import vide.video.maker.editor.fragments.ImageUpdateTextEditorDialogFragment;

/**
 * Acts as its own click, editor, emoji and sticker listener, so every callback reaches the single
 * photoEditor instance built in setEditor.
 */
public class ImageUpdateActivity extends AppCompatActivity implements View.OnClickListener, PhotoEditorListener, ImageUpdateEmojiBSFragment.EmojiListener, ImageUpdateStickerBSFragment.StickerClickListener {

    private final String TAG = ImageUpdateActivity.class.getSimpleName() + "-->";
    public PhotoEditorView photoEditorView;
    public LinearLayout ll_text, ll_emoji, ll_sticker;
    public TextView tv_next;
    public ImageUpdateEmojiBSFragment imageUpdateEmojiBSFragment = new ImageUpdateEmojiBSFragment();
    public ImageUpdateStickerBSFragment imageUpdateStickerBSFragment = new ImageUpdateStickerBSFragment();
    public PhotoEditor photoEditor;

    /**
     * These flags are static, so they are shared by all instances of this activity and outlive any
     * one of them. onClick sets a flag before opening its dialog or sheet and opens nothing while
     * that flag is true.
     */
    public static boolean textFragment = false, emojiFragment = false, stickerFragment = false;
    public ImageView toolbar_back;
    public TextView tv_skip;
    /**
     * Created on the first call to getInterstitial and reused after that; it is null until then.
     */
    public AdMostInterstitial adMostInterstitial;
    /**
     * Progress dialog that ProcessImageTask.onPreExecute creates and onPostExecute cancels.
     */
    public Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_image_update);
        adload();
        findViewById();
        setOnClickListener();
        fillImage();
        setEditor();
    }

    private void adload() {
        loadNative();
        getInterstitial();
    }

    private void findViewById() {
        ll_text = findViewById(R.id.ll_text);
        ll_emoji = findViewById(R.id.ll_emoji);
        ll_sticker = findViewById(R.id.ll_sticker);
        photoEditorView = findViewById(R.id.photoEditorView);
        tv_next = findViewById(R.id.tv_next);
        toolbar_back = findViewById(R.id.toolbar_back);
        tv_skip = findViewById(R.id.tv_skip);
    }

    private void setOnClickListener() {
        ll_text.setOnClickListener(this);
        ll_emoji.setOnClickListener(this);
        ll_sticker.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        toolbar_back.setOnClickListener(this);
        tv_skip.setOnClickListener(this);

        imageUpdateEmojiBSFragment.setEmojiListener(this);
        imageUpdateStickerBSFragment.setStickerListener(this);
    }

    private void fillImage() {

        // Glide decodes the file off the main thread and hands the drawable back on the main
        // thread. Only the on-screen preview is set here; ProcessImageTask decodes the file again
        // at full size.
        Glide.with(this).load(new File(VideoSettings.imagePath)).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                photoEditorView.getSource().setImageDrawable(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    private void setEditor() {
        PhotoEditor.Builder builder = new PhotoEditor.Builder(this, photoEditorView);
        // Lets pinch gestures scale text overlays too. doInBackground multiplies each overlay's
        // scaleX and scaleY into the size it draws.
        builder.setPinchTextScalable(true);
        photoEditor = builder.build();

        photoEditor.setOnPhotoEditorListener(this);
    }

    @Override
    public void onClick(View view) {

        // Chooses the action by comparing the view reference against the bound views.
        if (view == ll_text) {
            if (!textFragment) {
                textFragment = true;
                // show returns the dialog fragment. The listener attached to it adds a new text
                // overlay in the chosen colour once editing is done.
                ImageUpdateTextEditorDialogFragment.show(this).setOnTextEditorListener(new ImageUpdateTextEditorDialogFragment.TextEditorListener() {
                    @Override
                    public void onTextEditorDone(String inputText, int cColor) {
                        TextStyleBuilder styleBuilder = new TextStyleBuilder();
                        styleBuilder.setTextColor(cColor);
                        photoEditor.addText(inputText, styleBuilder);

                    }
                });
            }

        } else if (view == ll_emoji) {
            if (!emojiFragment) {
                emojiFragment = true;
                imageUpdateEmojiBSFragment.show(getSupportFragmentManager(), imageUpdateEmojiBSFragment.getTag());
            }
        } else if (view == ll_sticker) {
            if (!stickerFragment) {
                stickerFragment = true;
                imageUpdateStickerBSFragment.show(getSupportFragmentManager(), imageUpdateStickerBSFragment.getTag());
            }
        } else if (view == tv_next) {
            // Creates a new task on each tap, because an AsyncTask instance can be executed only
            // once.
            new ProcessImageTask().execute();
        } else if (view == tv_skip) {
            // The file at imagePath stays unchanged here, so overlays already placed are not
            // written into it.
            startActivity(new Intent(ImageUpdateActivity.this, CreateVideoActivity.class));
            showInterstitialAd();
            finish();
        } else if (view == toolbar_back) {
            finish();
        }


    }

    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {

        ImageUpdateTextEditorDialogFragment.show(this, text, colorCode).setOnTextEditorListener(new ImageUpdateTextEditorDialogFragment.TextEditorListener() {
            @Override
            public void onTextEditorDone(String inputText, int cColor) {
                TextStyleBuilder styleBuilder = new TextStyleBuilder();
                styleBuilder.setTextColor(cColor);
                photoEditor.editText(rootView, inputText, styleBuilder);
            }
        });
    }

    @Override
    public void onAddViewListener(ViewItem viewItem, int numberOfAddedViews) {

    }

    @Override
    public void onRemoveViewListener(ViewItem viewItem, int numberOfAddedViews) {

    }

    @Override
    public void onStartViewChangeListener(ViewItem viewItem) {

    }

    @Override
    public void onStopViewChangeListener(ViewItem viewItem) {

    }

    @Override
    public void onEmojiClick(String emojiUnicode) {
        // The emoji sheet calls this, and the unicode string becomes a new overlay on the editor.
        photoEditor.addEmoji(emojiUnicode);
    }

    @Override
    public void onStickerClick(String stickerPath) {
        // The sticker sheet calls this with a path, which PhotoEditor turns into a new overlay.
        photoEditor.addSticker(stickerPath);
    }


    /**
     * Returns a mutable copy, which Canvas requires. Pixels go out to a memory-mapped temp file,
     * the source is recycled, and the copy is then allocated. This way both bitmaps need not sit
     * in memory at once. On any exception the stack trace is printed and a failure before the copy
     * falls back to a copy made in memory. A null input throws inside the try, so null comes back.
     */
    public static Bitmap convertToMutable(Bitmap imgIn) {
        //this is the file going to use temporally to save the bytes.
        File file = new File(VideoSettings.tempDir + File.separator + "temp.tmp");
        //Open an RandomAccessFile; closing it also closes its channel
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            // Keeping the config gives the new bitmap the same bytes per pixel, so the mapped
            // buffer's layout matches it.
            Bitmap.Config type = imgIn.getConfig();

            //Copy the byte to the file
            FileChannel channel = randomAccessFile.getChannel();
            // The mapping is rowBytes × height bytes, which is what copyPixelsToBuffer writes. For
            // example, a 1080×1920 ARGB_8888 bitmap has 4320 row bytes, so the mapping is
            // 8,294,400 bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            System.gc();// try to force the bytes from the imgIn to be released

            //Create a new bitmap to load the bitmap again. Probably the memory will be available.
            imgIn = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer leaves the buffer position at the end, and copyPixelsFromBuffer
            // reads from the current position, so the buffer has to be rewound first.
            map.position(0);
            //load it back from temporary
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel , then delete that also
            channel.close();
            randomAccessFile.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (imgIn != null && !imgIn.isMutable()) imgIn = imgIn.copy(imgIn.getConfig(), true);
        } finally {
            // delete the temp file
            file.delete();
        }

        return imgIn;
    }

    /**
     * Yields "0" when the image cannot be decoded or the overlays cannot be drawn on it, and "1"
     * after the flattened image has been saved.
     */
    public class ProcessImageTask extends AsyncTask<String, String, String> {

        @Override
        public void onPostExecute(String data) {
            super.onPostExecute(data);
            // Runs on the UI thread, and the progress dialog is dismissed first whatever the
            // result.
            mDialog.cancel();
            if (data.equals("0")) {
                Toast.makeText(ImageUpdateActivity.this, "There is some issue with image. Please try again.", Toast.LENGTH_LONG).show();
                // The overlays stay on screen, so their close buttons and borders come back.
                for (int i = 0; i < photoEditorView.getChildCount(); i++) {
                    View temp = photoEditorView.getChildAt(i);
                    if (temp instanceof FrameLayout) {
                        temp.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
                        temp.findViewById(R.id.fl_border).setBackgroundResource(R.drawable.photo_editor_border);
                    }
                }
            } else {
                // On "1", the file at imagePath now holds the flattened image.
                Intent intent = new Intent(ImageUpdateActivity.this, CreateVideoActivity.class);
                startActivity(intent);
                showInterstitialAd();
                finish();
            }
        }

        @Override
        public String doInBackground(String... strings) {
            // Decoding the full-size file, not the preview, means overlays are scaled up to the
            // source resolution. decodeFile returns null for a missing or undecodable file, and
            // convertToMutable then returns null as well.
            Bitmap bitmap = convertToMutable(BitmapFactory.decodeFile(VideoSettings.imagePath));

            if (bitmap == null) {
                return "0";
            }

            // Draw every added overlay view onto the image, scaled from view to bitmap coordinates.
            // The overlays are live views, so this runs on the UI thread while this thread waits.
            FutureTask<Void> drawOverlays = new FutureTask<>(() -> {
                View temp;
                for (int i = 0; i < photoEditorView.getChildCount(); i++) {
                    temp = photoEditorView.getChildAt(i);
                    if (!(temp instanceof FrameLayout)) {
                        continue;
                    }
                    View temp_parent = (View) temp.getParent();
                    int[] temp_parent_location = new int[2];
                    int[] temp_location = new int[2];
                    temp.getLocationOnScreen(temp_location);
                    temp_parent.getLocationOnScreen(temp_parent_location);

                    // This is the overlay's offset inside its parent in view pixels. Both
                    // locations are measured on screen, so subtracting them cancels the shared
                    // screen offset.
                    int temp_x = temp_location[0] - temp_parent_location[0];
                    int temp_y = temp_location[1] - temp_parent_location[1];

                    temp.setDrawingCacheEnabled(true);
                    temp.buildDrawingCache();

                    // Size is bitmap size × overlay size / editor size × scale. For example, a
                    // 3000 px wide image in a 1000 px wide editor, with a 200 px overlay at scaleX
                    // 1.5, gives 3000×200/1000 = 600, then ×1.5 = 900 px.
                    Bitmap tempBitmap = Bitmap.createScaledBitmap(temp.getDrawingCache(), (int) ((float) bitmap.getWidth() * temp.getWidth() / photoEditorView.getWidth() * temp.getScaleX()), (int) ((float) bitmap.getHeight() * temp.getHeight() / photoEditorView.getHeight() * temp.getScaleY()), false);

                    // Position uses the same ratio in integer arithmetic, so it truncates. With
                    // the numbers above, an offset of 100 view px becomes 3000×100/1000 = 300
                    // bitmap px.
                    temp_x = bitmap.getWidth() * temp_x / photoEditorView.getWidth();
                    temp_y = bitmap.getHeight() * temp_y / photoEditorView.getHeight();

                    Matrix matrix = new Matrix();
                    // The overlay bitmap is rotated about its own top-left corner first and only
                    // then moved to the scaled offset.
                    matrix.setRotate(temp.getRotation(), 0, 0);
                    matrix.postTranslate(temp_x, temp_y);
                    // Each overlay gets a new Canvas over the same bitmap, so overlays are painted
                    // in child order and later children cover earlier ones.
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(tempBitmap, matrix, new Paint());

                    // Disabling the cache lets the view drop the bitmap it built for this overlay.
                    temp.setDrawingCacheEnabled(false);
                }
                return null;
            });
            // runOnUiThread queues the task, or runs it at once when already on the UI thread.
            // get() blocks this worker until the task ends and rethrows any failure as an
            // exception, which yields "0".
            runOnUiThread(drawOverlays);
            try {
                drawOverlays.get();
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }

            // Writes the flattened image back over the source path; "1" follows without checking
            // the save.
            AppUtils.saveBitmap(bitmap, VideoSettings.imagePath);
            return "1";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageUpdateActivity.this);
            // Not cancellable, so the user cannot dismiss the dialog while processing runs.
            builder.setView(R.layout.pregressdialog);
            builder.setCancelable(false);
            mDialog = builder.create();
            mDialog.show();
            // tv_title exists only after show() has inflated the dialog's layout, so this lookup
            // must come after show.
            TextView textView = mDialog.findViewById(R.id.tv_title);
            textView.setText("Processing Image...");

            // Hide close buttons and borders so they are not drawn into the image
            View temp;
            ImageView iv_close;
            FrameLayout fl_border;
            // This runs on the UI thread before doInBackground. It keeps close buttons and borders
            // out of each overlay's drawing cache. onPostExecute restores them if processing fails.
            for (int i = 0; i < photoEditorView.getChildCount(); i++) {
                temp = photoEditorView.getChildAt(i);
                if (!(temp instanceof FrameLayout)) {
                    continue;
                }
                iv_close = temp.findViewById(R.id.iv_close);
                fl_border = temp.findViewById(R.id.fl_border);
                iv_close.setVisibility(View.INVISIBLE);
                fl_border.setBackgroundResource(0);
            }
        }
    }

    private void loadNative() {
        AdMostView avMostViewNative = new AdMostView(this, "YOUR_IMAGE_UPDATE_NATIVE_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onReady(String zoneId, int activeNetworkId, View view) {
                // The ad view may still be attached to an earlier parent. That parent is emptied
                // first, because a view that already has a parent cannot be added to another
                // ViewGroup.
                LinearLayout ll_native = findViewById(R.id.ad_native_container);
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
        // Shows the ad only if it is loaded. Otherwise, or if show throws, getInterstitial creates
        // or reloads one for a later attempt, so this call may show nothing.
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

    /**
     * Builds the interstitial once and then asks it to refresh on every call. onDismiss calls back
     * in, so a new ad is requested after each one closes.
     */
    private void getInterstitial() {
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
