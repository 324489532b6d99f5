/*
 * Lists tracks in rows that each show a title, a duration, a play/pause button and a use button,
 * and drives one MediaPlayer passed in by the caller. A tap on a row or on its play button calls
 * playpause. playpause tracks the loaded row in lastposion and a pause flag, shows the loading
 * dialog, then calls notifyDataSetChanged. onBindViewHolder then redraws every row from lastposion
 * and isPlaying. The use button stores the row's path in VideoSettings.musicPath, stops the player
 * and finishes the hosting SelectMusicActivity with RESULT_OK.
 */
package vide.video.maker.editor.adaptors;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ThreeFieldHolder;
import vide.video.maker.editor.utils.VideoSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import vide.video.maker.editor.R;
import vide.video.maker.editor.activities.SelectMusicActivity;

public class SelectMusicOnlineAdaptor extends RecyclerView.Adapter<SelectMusicOnlineAdaptor.MyViewHolder> {
    public Context context;
    public ArrayList<ThreeFieldHolder> arrayList;
    public MediaPlayer mediaPlayer;
    /**
     * Set only by a pause in playpause. While it is true, a tap on the loaded row when it is not
     * playing calls start instead of loading the track again.
     */
    public Boolean pausflag = false;
    /**
     * Index of the row last loaded into the player. The start value of -1 matches no row, so the
     * first tap on any row, row 0 included, takes the load branch.
     */
    public int lastposion=-1;
    /**
     * Loading dialog. Its layout must hold a TextView with id message, because playpause looks it
     * up and sets its text on each load.
     */
    public Dialog dialog;

    public SelectMusicOnlineAdaptor(Context context, ArrayList<ThreeFieldHolder> arrayList, MediaPlayer media, Dialog dialog) {
        this.context = context;
        this.arrayList = arrayList;
        this.mediaPlayer = media;
        this.dialog = dialog;

    }
    /**
     * Copies src to dst in 1024-byte chunks, creating or overwriting dst. An IOException while
     * opening, reading or writing is printed and swallowed, so the caller gets no sign of failure.
     */
    public static void copy(String src, String dst) {
        File src_file = new File(src);
        File dst_file = new File(dst);
        try (InputStream in = new FileInputStream(src_file)) {
            try (OutputStream out = new FileOutputStream(dst_file)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop. Each pass writes only the
                // len bytes just read, so the 300-byte tail of a 1324-byte file is written as 300
                // bytes, not 1024.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * stop then reset ends playback when a track is chosen. A null player is skipped.
     */
    private void stopPlaying(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // Stop Playing
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * A click on a new row loads that track with prepareAsync, which returns at once; start is
     * never called here for a new row. A click on the loaded row pauses it, resumes it or reloads
     * it. reset, valid in every state, returns the player to idle before setDataSource. Any
     * exception closes the loading dialog and shows a message, and the list still redraws.
     */
    public void playpause(String musicname, int position) {

    try {
        // Trace: with lastposion -1, a tap on row 2 loads it. A tap on row 2 while it plays pauses
        // it and sets pausflag. The next tap on row 2 calls start.
        if(lastposion!=position){
            dialog.show();
            TextView message = dialog.findViewById(R.id.message);
            message.setText("Loading Music....");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicname);
            mediaPlayer.prepareAsync();
            // Set as soon as loading begins, before preparation completes, so the tapped row
            // counts as loaded from this point.
            lastposion=position;
        }else {
            if(!mediaPlayer.isPlaying()){
                if(pausflag){
                    mediaPlayer.start();
                }
                else{
                    dialog.show();
                    TextView message = dialog.findViewById(R.id.message);
                    message.setText("Loading Music....");
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(musicname);
                    mediaPlayer.prepareAsync();
                }

            }else{
                mediaPlayer.pause();
                pausflag=true;
            }
        }
    } catch (Exception exception) {
        dialog.dismiss();
        Toast.makeText(context, "Fail to play music.", Toast.LENGTH_SHORT).show();
    }
        // Outside the try, so the list redraws on success and on failure. The redraw rebinds every
        // row, which is how the row played before goes back to the play icon.
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        ThreeFieldHolder item = arrayList.get(position);

        holder.title.setText(item.getTitle());
        holder.time.setText(item.getDuration());
        // Only the row at lastposion can show the pause icon and the use button, and only while
        // isPlaying is true. Every other row is reset to play with the use button hidden, since
        // holders are reused.
        if(lastposion!=position){
            holder.play_button.setBackground(ContextCompat.getDrawable(context, R.drawable.play));
            holder.use_button.setVisibility(View.GONE);
        }
        else{
            if(!mediaPlayer.isPlaying()){
                holder.play_button.setBackground(ContextCompat.getDrawable(context, R.drawable.play));
                holder.use_button.setVisibility(View.GONE);
            }
            else{
                holder.play_button.setBackground(ContextCompat.getDrawable(context, R.drawable.pause));
                holder.use_button.setVisibility(View.VISIBLE);
            }
        }


        // The row and its play button share the same handler, so a tap anywhere on the row toggles
        // the same way.
        holder.cl_selectmusic.setOnClickListener(view -> {

            playpause(item.getPath(), position);

        });

        holder.play_button.setOnClickListener(view -> {

            playpause(item.getPath(), position);


        });

        // Casts context to SelectMusicActivity, so an adapter built with any other context throws
        // ClassCastException on this tap. The path is stored before setResult and finish, so it is
        // in place when the result is delivered.
        holder.use_button.setOnClickListener(view -> {
            VideoSettings.musicPath = item.getPath();
            stopPlaying(mediaPlayer);
            ((SelectMusicActivity) context).setResult(Activity.RESULT_OK);
            ((SelectMusicActivity) context).finish();
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.row_music, parent, false);
        return new MyViewHolder(view);
    }


    /**
     * Holds the views found once for each inflated row, so binding sets them without searching the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, time;
        public ConstraintLayout cl_selectmusic;
        public ImageButton play_button;
        public Button use_button;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            cl_selectmusic = itemView.findViewById(R.id.cl_selectmusic);
            play_button = itemView.findViewById(R.id.play_button);
            use_button = itemView.findViewById(R.id.use_button);
        }
    }
}
