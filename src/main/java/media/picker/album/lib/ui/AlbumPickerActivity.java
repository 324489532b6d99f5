/*
 * onCreate finds the grid, reads every image from MediaStore into photos, and only then sets the
 * adapter, so the adapter sees the whole list and is never told of changes. The adapter puts an ad
 * row in position 0 and a photo cell for each later position, with a grid layout that stretches
 * the ad row across all columns. Photo cells load through Glide, and a tap hands that photo to
 * returnPhoto, which sets the result and closes the picker.
 */
package media.picker.album.lib.ui;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import vide.video.maker.editor.R;
import vide.video.maker.editor.gallary.models.ad.AdViewHolder;
import vide.video.maker.editor.gallary.models.album.entity.Photo;

/**
 * The album picker: a grid of the device's images, newest first, under an ad row. A tap on a
 * photo returns it, alone in an ArrayList, under KEY_RESULT with RESULT_OK.
 */
public class AlbumPickerActivity extends AppCompatActivity {

    /**
     * Callers read the chosen photo under this exact key.
     */
    public static final String KEY_RESULT = "keyOfEasyPhotosResult";
    /**
     * COLUMNS is used by both the grid and its span lookup, so the ad row always spans the full
     * width.
     */
    private static final int TYPE_AD = 0, TYPE_PHOTO = 1, COLUMNS = 3;

    private RecyclerView rv_album_photos;
    /**
     * Filled once in loadPhotos, newest first; adapter position p shows photos[p - 1].
     */
    private final ArrayList<Photo> photos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_picker);
        findViewById();
        loadPhotos();
        setAdaptor();
    }

    private void findViewById() {
        rv_album_photos = findViewById(R.id.rv_album_photos);
    }

    private void loadPhotos() {
        // Column order matters: index 0 is the id read by getLong(0), index 1 the path read by
        // getString(1).
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor the list stays empty and the grid shows only the ad row.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // The content URI is built from the row id; Glide loads from this URI, while the Photo
            // also keeps the path.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            photos.add(new Photo(cursor.getString(1), uri));
        }
        cursor.close();
    }

    private void setAdaptor() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, COLUMNS);
        // The ad row takes the whole width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes all three columns, then photos fill three to a row: positions 1
                // to 3 in the second row, 4 to 6 in the third.
                return position == 0 ? COLUMNS : 1;
            }
        });
        rv_album_photos.setLayoutManager(layoutManager);
        rv_album_photos.setAdapter(new PhotoAdaptor());
    }

    private void returnPhoto(Photo photo) {
        ArrayList<Photo> result = new ArrayList<>();
        result.add(photo);
        Intent intent = new Intent();
        // putParcelableArrayListExtra needs Photo to be Parcelable, and the result is a list even
        // though it holds one photo.
        intent.putParcelableArrayListExtra(KEY_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** Position 0 is the ad row; position i after it is photos[i - 1]. */
    private class PhotoAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_AD : TYPE_PHOTO;
        }

        @Override
        public int getItemCount() {
            // One more than the photos for the ad row, so an empty list still shows one item.
            return photos.size() + 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(AlbumPickerActivity.this);
            if (viewType == TYPE_AD) {
                return new AdViewHolder(inflater.inflate(R.layout.item_album_ad, parent, false));
            }
            return new PhotoViewHolder(inflater.inflate(R.layout.item_album_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Holder type matches getItemViewType, so position 0 always reaches the ad branch.
            if (holder instanceof AdViewHolder) {
                loadAd(((AdViewHolder) holder).adFrame);
                return;
            }
            Photo photo = photos.get(position - 1);
            ImageView iv_album_photo = ((PhotoViewHolder) holder).iv_album_photo;
            Glide.with(AlbumPickerActivity.this).load(photo.uri).into(iv_album_photo);
            // The click listener is set again on every bind, so a recycled cell returns the photo
            // it now shows.
            iv_album_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnPhoto(photo);
                }
            });
        }
    }

    private void loadAd(ViewGroup adFrame) {
        // Each bind starts a new ad load; on failure or click nothing happens, so the frame keeps
        // what it had or stays empty.
        AdMostView adMostView = new AdMostView(this, "YOUR_ADMOST_NATIVE_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onReady(String network, int ecpm, View adView) {
                // A rebind loads a new ad, which replaces the old one.
                adFrame.removeAllViews();
                adFrame.addView(adView);
            }

            @Override
            public void onFail(int errorCode) {
            }

            @Override
            public void onClick(String network) {
            }
        }, null);
        adMostView.load();
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_album_photo;

        PhotoViewHolder(View view) {
            super(view);
            iv_album_photo = view.findViewById(R.id.iv_album_photo);
        }
    }
}
