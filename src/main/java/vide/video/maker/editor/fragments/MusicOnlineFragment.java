/*
 * Fetches a song list from a remote JSON endpoint, shows it in a RecyclerView, plays a chosen song
 * through one shared MediaPlayer, and filters the list by title. onCreateView binds the views,
 * loads a banner, builds the loading dialog, starts the fetch and wires listeners. The fetch
 * decodes the response's "data" field into a JSON array, fills songListDataModels and hands it to
 * a new SelectMusicOnlineAdaptor together with the same player and dialog. Any fetch or parse
 * failure swaps the spinner for a retry button that reruns the fetch, and onPause/onResume keep
 * playback across lifecycle changes.
 */
package vide.video.maker.editor.fragments;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.model.ThreeFieldHolder;
import vide.video.maker.editor.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vide.video.maker.editor.R;
import vide.video.maker.editor.adaptors.SelectMusicOnlineAdaptor;

public class MusicOnlineFragment extends Fragment {

    /**
     * Kept as a field so the banner callback, which can fire after onCreateView returns, can still
     * find the banner frame.
     */
    public View rootView;
    /**
     * Built by loadDialog, passed to every adaptor instance and cancelled by the prepared listener
     * once playback starts.
     */
    public Dialog mDialog;
    public RecyclerView rv_onlinemusiclist;
    public ProgressBar progress_music_online;
    public Button button_retry_online;
    public SelectMusicOnlineAdaptor selectMusicOnlineAdaptor;
    /**
     * Records whether the player was playing at the last onPause, so onResume restarts only
     * playback that the pause interrupted.
     */
    public Boolean playingFlag = false;
    /**
     * One player for the fragment's whole life, shared with each adaptor and released in
     * onDestroy.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public ThreeFieldHolder songListDataModel;
    /**
     * The full unfiltered list; it stays null until the first response is parsed and is replaced,
     * not appended to, on each load.
     */
    public ArrayList<ThreeFieldHolder> songListDataModels;
    public String TAG = MusicOnlineFragment.class.getSimpleName() + "--> ";

    private void listner() {

        // Runs when a prepare on the shared player completes: start playback, drop the loading
        // dialog and redraw the rows.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mDialog.cancel();
                selectMusicOnlineAdaptor.notifyDataSetChanged();
            }
        });
        button_retry_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reverse of retry(): hide the button and show the spinner again before
                // refetching.
                button_retry_online.setVisibility(View.INVISIBLE);
                progress_music_online.setVisibility(View.VISIBLE);
                filldata();
            }
        });
    }

    private void loadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.loading_bar);
        // Not cancelable, so the user cannot dismiss the loading dialog while a song is being
        // prepared.
        builder.setCancelable(false);
        mDialog = builder.create();
    }

    private void adload() {
        new AdMostView(getActivity(), "YOUR_ADMOST_BANNER_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onReady(String network, int status, View bannerView) {

                LinearLayout banner = rootView.findViewById(R.id.bannerFrame);
                // A View can have only one parent, so the banner is detached from any earlier
                // parent before being added; otherwise addView would throw.
                banner.removeAllViews();
                if (bannerView.getParent() != null && bannerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) bannerView.getParent()).removeAllViews();
                }
                banner.addView(bannerView);

            }

            @Override
            public void onFail(int reason) {

            }

            @Override
            public void onClick(String network) {

            }
        }, null).load();
    }

    /**
     * The request is queued from a new thread, but Volley delivers its callbacks on the main
     * thread by default.
     */
    private void filldata() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // This load's own queue, stopped once the request is answered.
                RequestQueue queue = Volley.newRequestQueue(getActivity());
                final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "https://musicapi.example/api/v1/music", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Stopped first, so the queue is released on success and on a
                                // parse failure alike.
                                queue.stop();

                                try {
                                    // Assigned before parsing, so a failure part way leaves an
                                    // empty or partial list that the search filter will then use.
                                    songListDataModels = new ArrayList<ThreeFieldHolder>();

                                    String decrypted = AppUtils.decodeResponse(response.getString("data"));
                                    JSONArray array = new JSONArray(decrypted);
                                    for (int i = 0; i < array.length(); i++) {
                                        songListDataModel = new ThreeFieldHolder();
                                        // The path holds the song's url. The search filter copies
                                        // the same fields.
                                        songListDataModel.setTitle(array.getJSONObject(i).getString("musictitle"));
                                        songListDataModel.setPath(array.getJSONObject(i).getString("musicurl"));
                                        songListDataModel.setDuration(array.getJSONObject(i).getString("duration"));
                                        songListDataModels.add(songListDataModel);
                                    }

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each load builds a fresh adaptor around the new
                                            // list, the shared player and the dialog.
                                            selectMusicOnlineAdaptor = new SelectMusicOnlineAdaptor(getActivity(), songListDataModels, mediaPlayer, mDialog);
                                            rv_onlinemusiclist.setAdapter(selectMusicOnlineAdaptor);
                                            progress_music_online.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    // Any missing key, failed decode or bad JSON ends here and
                                    // shows the retry button.
                                    retry();
                                }
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // Network or server errors take the same retry path as parse failures.
                        retry();
                    }
                });
                queue.add(jsonObjReq);
            }
        });
        t.start();
    }

    private void retry() {
        // The fragment may already be detached when a response arrives; then getActivity() is null
        // and nothing is shown.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_music_online.setVisibility(View.INVISIBLE);
                    button_retry_online.setVisibility(View.VISIBLE);
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_music_online_test, container, false);

        rv_onlinemusiclist = rootView.findViewById(R.id.rv_onlinemusiclist);
        rv_onlinemusiclist.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        progress_music_online = rootView.findViewById(R.id.progress_music_online);
        button_retry_online = rootView.findViewById(R.id.button_retry_online);
        adload();
        loadDialog();
        // The fetch runs asynchronously, so the listeners set by the next call are in place well
        // before any song can be tapped.
        filldata();
        listner();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player once the fragment is destroyed; it is not usable afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only if actually playing, so onResume does not start a song the user never
        // played.
        if (mediaPlayer.isPlaying()) {

            mediaPlayer.pause();
            playingFlag = true;
        }
        else {

            playingFlag = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playingFlag) {
            mediaPlayer.start();
        }
    }


    /**
     * Rebuilds the list for a search: non-empty text keeps titles containing it
     * case-insensitively, so "rain" matches "Rainy Day".
     */
    public void filldata(String text) {

        if (text != "") {
            ArrayList<ThreeFieldHolder> filterList = new ArrayList<>();

            // Before any successful load the filtered list stays empty instead of failing on null.
            if (songListDataModels != null) {

                for (int i = 0; i < songListDataModels.size(); i++) {

                    if (songListDataModels.get(i).title.toLowerCase().contains(text.toLowerCase())) {
                        // Matches are copied into new holders, leaving the full list's entries
                        // untouched.
                        ThreeFieldHolder songListDataModel = new ThreeFieldHolder();
                        songListDataModel.path = songListDataModels.get(i).path;
                        songListDataModel.title = songListDataModels.get(i).title;
                        songListDataModel.duration = songListDataModels.get(i).duration;
                        filterList.add(songListDataModel);
                    }
                }
            }
            selectMusicOnlineAdaptor = new SelectMusicOnlineAdaptor(getActivity(), filterList, mediaPlayer, mDialog);
            rv_onlinemusiclist.setAdapter(selectMusicOnlineAdaptor);
            rv_onlinemusiclist.refreshDrawableState();
        } else {
            // Any other text restores the full list, which is still null if no load has succeeded.
            selectMusicOnlineAdaptor = new SelectMusicOnlineAdaptor(getActivity(), songListDataModels, mediaPlayer, mDialog);
            rv_onlinemusiclist.setAdapter(selectMusicOnlineAdaptor);
            rv_onlinemusiclist.refreshDrawableState();
        }

    }
}
