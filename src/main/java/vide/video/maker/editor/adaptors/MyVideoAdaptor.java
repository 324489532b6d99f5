/*
 * Binds each saved video entry to a row with a Glide thumbnail of the local file, its title, size
 * and time text, and three actions. Tapping the thumbnail opens VideoPlayerActivity with the path
 * in the "VideoPath" extra. The delete icon goes through DeleteClickListener, which asks for
 * confirmation and then edits arrayList and notifies this adapter. The share icon sends the file
 * through a FileProvider URI. The adapter keeps the list it was given, so a deletion changes the
 * caller's list in place.
 */
package vide.video.maker.editor.adaptors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.model.FourFieldHolder;

import java.io.File;
import java.util.ArrayList;

import vide.video.maker.editor.R;
import vide.video.maker.editor.activities.VideoPlayerActivity;

/**
 * Lists saved videos, each FourFieldHolder giving the file path, the time text, the title and the
 * size text.
 */
public class MyVideoAdaptor extends RecyclerView.Adapter<MyVideoAdaptor.MyViewHolder> {

    public Context context;
    public ArrayList<FourFieldHolder> arrayList;

    public MyVideoAdaptor(Context context , ArrayList<FourFieldHolder> arrayList)
    {
        this.context = context;
        this.arrayList = arrayList;
    }


    @NonNull
    @Override
    public MyVideoAdaptor.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemvideoview = LayoutInflater.from(context).inflate(R.layout.item_myvideo,parent,false);
        return new MyVideoAdaptor.MyViewHolder(itemvideoview);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyVideoAdaptor.MyViewHolder holder, int position) {

        FourFieldHolder fourFieldHolder = arrayList.get(position);

        // The path is treated as a local file path for the thumbnail.
        Glide.with(context)
                .load(Uri.fromFile(new File(fourFieldHolder.getPath())))
                .thumbnail(0.1f)
                .into(holder.iv_myvideo);


        holder.tv_title.setText(fourFieldHolder.getName());
        holder.tv_size.setText(fourFieldHolder.getSize());
        // The time text comes from getDuration.
        holder.tv_time.setText(fourFieldHolder.getDuration());

        holder.iv_myvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("VideoPath", fourFieldHolder.getPath());
                context.startActivity(intent);

            }
        });

        // The bind-time position goes into the listener; after a deletion, notifyItemRangeChanged
        // rebinds the later rows so their listeners get updated positions.
        holder.iv_delete.setOnClickListener(new DeleteClickListener(this, fourFieldHolder, position));

        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_SUBJECT, fourFieldHolder.getName());
                    share.putExtra(Intent.EXTRA_TEXT,  fourFieldHolder.getName());
                    // The authority is the package name plus ".fileprovider" and must match a
                    // provider declared for the app. The read-grant flag below lets the receiving
                    // app open the URI.
                    share.putExtra(Intent.EXTRA_STREAM,  FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(fourFieldHolder.getPath())));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(share, "Share Video"));
                } catch (Exception e) {

                }
            }
        });
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_myvideo,iv_delete, iv_share;
        public TextView tv_title, tv_size, tv_time;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_myvideo = itemView.findViewById(R.id.iv_myvideo);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_size = itemView.findViewById(R.id.tv_size);
            // iv_share is bound to the view with id iv_video_menu.
            iv_share = itemView.findViewById(R.id.iv_video_menu);

        }
    }
}
