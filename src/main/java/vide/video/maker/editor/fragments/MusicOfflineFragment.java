/*
 * Lists device audio files from MediaStore whose display name contains ".mp3" or ".wav", shows
 * them through SelectmusicAdaptor and filters them by title. onCreateView inflates the layout,
 * starts a banner ad load into adContainer_home_small and builds the full song list. One
 * MediaPlayer is created with the fragment and passed to every adapter instance; onPause and
 * onResume pause and restart it, and onDestroy releases it. filldata(String) swaps in a new
 * adapter over either a filtered copy or the full list.
 */
package vide.video.maker.editor.fragments;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ThreeFieldHolder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import vide.video.maker.editor.R;
import vide.video.maker.editor.adaptors.SelectmusicAdaptor;

public class MusicOfflineFragment extends Fragment {

    public RecyclerView rv_offlinemusiclist;
    /**
     * Full song list built once by filldata(); searches always filter from this list, so one
     * search never narrows the next.
     */
    public ArrayList<ThreeFieldHolder> songListDataModels;
    public ThreeFieldHolder songListDataModel;
    public SelectmusicAdaptor selectmusicAdaptor;
    /**
     * Created with the fragment and shared by every adapter built here; after onDestroy releases
     * it, it must not be used again.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public String TAG = MusicOfflineFragment.class.getSimpleName() + "--> ";
    public View rootView;
    /**
     * Records in onPause whether playback was running, so onResume restarts only what was stopped.
     */
    public Boolean playingFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_select_offline_music, container, false);

        rv_offlinemusiclist = rootView.findViewById(R.id.rv_offlinemusiclist);
        rv_offlinemusiclist.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The ad callback looks up its container in rootView, so this must run after rootView is
        // assigned.
        adload();
        filldata();
        return rootView;
    }

    private void adload() {
        AdMostView banner = new AdMostView(getActivity(), "YOUR_ADMOST_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onFail(int reason) {
            }

            @Override
            public void onClick(String network) {

            }

            @Override
            public void onReady(String network, int adscount, View adView) {
                LinearLayout adContainer = rootView.findViewById(R.id.adContainer_home_small);
                adContainer.removeAllViews();
                // A View can have only one parent, so a ready ad view still attached elsewhere is
                // detached before addView.
                if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                adContainer.addView(adView);
            }
        }, null);
        banner.load();
    }

    private void filldata() {
        Cursor musicCursor = null;
        try {
            songListDataModels = new ArrayList<ThreeFieldHolder>();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns all columns; rows come back sorted by display name.
            musicCursor = getActivity().getContentResolver().query(musicUri, null, null, null, MediaStore.Audio.Media.DISPLAY_NAME);

            if (musicCursor != null && musicCursor.moveToFirst()) {
                do {
                    // The test is a case-sensitive substring match anywhere in the name, so
                    // "Song.MP3" is skipped while "a.mp3.bak" is kept.
                    if (musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)).contains(".mp3") || musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)).contains(".wav")) {
                        songListDataModel = new ThreeFieldHolder();
                        songListDataModel.setTitle(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                        // DATA holds the file path the adapter plays from.
                        songListDataModel.setPath(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                        // DURATION is in milliseconds. The duration field holds the formatted text,
                        // not the raw number.
                        songListDataModel.setDuration(getDurationFormate(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION))));
                        songListDataModels.add(songListDataModel);
                    }
                } while (musicCursor.moveToNext());
            }
            musicCursor.close();
            // The adapter gets the same list object that the search later filters.
            selectmusicAdaptor = new SelectmusicAdaptor(getActivity(), songListDataModels, mediaPlayer);
            rv_offlinemusiclist.setAdapter(selectmusicAdaptor);
            rv_offlinemusiclist.refreshDrawableState();
        } catch (Exception e) {
            // On any failure the cursor is closed here and a toast is shown; the list may then be
            // partial or unset.
            if (musicCursor != null)
                musicCursor.close();
            Toast.makeText(getActivity(), "Fail to load music.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits milliseconds into hours, leftover minutes and leftover seconds: 3725000 gives 1 h, 62
     * - 60 = 2 min and 3725 - 3720 = 5 s, formatted "01:02:05"; null or non-numeric input yields
     * "".
     */
    private String getDurationFormate(String duration) {
        String totalDuration;
        try {
            long hours = TimeUnit.MILLISECONDS.toHours(Long.parseLong(duration));
            long minutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Long.parseLong(duration)));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)));
            totalDuration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } catch (Exception e) {
            totalDuration = "";
        }
        return totalDuration;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused only when running, and the flag remembers that for onResume.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playingFlag = true;

        } else {
            playingFlag = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.playingFlag) {
            mediaPlayer.start();
        }
    }

    /**
     * Matching is a case-insensitive substring test on title, and each match is copied into a new
     * holder rather than sharing the original.
     */
    public void filldata(String text) {
        // creating a new array list to filter our data.
        if (text != "") {
            ArrayList<ThreeFieldHolder> filteredlist = new ArrayList<ThreeFieldHolder>();
            for (int i = 0; i < songListDataModels.size(); i++) {
                if (songListDataModels.get(i).title.toLowerCase().contains(text.toLowerCase())) {
                    // if the item is matched we are adding it to our filtered list.
                    ThreeFieldHolder songListDataModel1 = new ThreeFieldHolder();
                    songListDataModel1.path = songListDataModels.get(i).path;
                    songListDataModel1.title = songListDataModels.get(i).title;
                    songListDataModel1.duration = songListDataModels.get(i).duration;
                    filteredlist.add(songListDataModel1);
                }
            }
            // sending data to adaptor
            selectmusicAdaptor = new SelectmusicAdaptor(getActivity(), filteredlist, mediaPlayer);
            rv_offlinemusiclist.setAdapter(selectmusicAdaptor);
            rv_offlinemusiclist.refreshDrawableState();
        } else {
            // Otherwise the full list is shown again through a fresh adapter.
            selectmusicAdaptor = new SelectmusicAdaptor(getActivity(), songListDataModels, mediaPlayer);
            rv_offlinemusiclist.setAdapter(selectmusicAdaptor);
            rv_offlinemusiclist.refreshDrawableState();
        }
    }
}
