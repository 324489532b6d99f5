/*
 * Carries one album image's path and content uri between components as a Parcelable. The Parcel
 * constructor must read the fields in the order writeToParcel writes them, path and then uri, and
 * CREATOR builds instances through that constructor.
 */
package vide.video.maker.editor.gallary.models.album.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the album picker: its file path, and its MediaStore content uri, which the grid
 * loads thumbnails from.
 */
public class Photo implements Parcelable {

    public String path;
    public Uri uri;

    public Photo(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

    protected Photo(Parcel in) {
        path = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors among the fields, so no content flags.
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
