/*
 * Shows a horizontal list of video filters once every remote filter image is stored in the app's
 * private "filterimages" directory. FilterListFetchTask queues a Volley GET, decodes its "data"
 * field into a JSON array of image URLs, and fills the shared status array, downloading each
 * missing image through Glide and saving it as PNG. FilterStatusWaitTask runs alongside on the
 * thread pool, polling status until all slots are "1", then hides the progress bar and calls
 * filldata, which builds a fixed id/label list for FilterAdaptor. Any failure shows the retry
 * button, which restarts both tasks together.
 */
package vide.video.maker.editor.fragments;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

import app.model.IdLabelHolder;
import media.storage.file.naming.FileNameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vide.video.maker.editor.R;
import vide.video.maker.editor.adaptors.FilterAdaptor;

public class CreateVideoMenuFilterFragment extends Fragment {

    public RecyclerView rcv_filter;
    /**
     * Scratch holder reused by filldata for each entry it builds; after filldata it points at the
     * last entry added.
     */
    public IdLabelHolder filterDataModel;
    public ArrayList<IdLabelHolder> filterDataModels;
    public FilterAdaptor filterAdaptor;
    public View view;
    public ProgressBar pb_filter;
    public Button btn_retry;
    /**
     * The poller currently running; retry replaces it and onDestroy cancels it, so at most one is
     * started per fetch.
     */
    public FilterStatusWaitTask callFilldataAfterLoad;

    // One entry per remote filter image: "1" once saved locally, "0" while pending
    public String[] status;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field because findViewById and both tasks reach their widgets
        // through it.
        view = inflater.inflate(R.layout.activity_create_video_menu_filter_row, container, false);
        findViewById();
        setOnClickListener();


        // Without a public key no fetch is started; a key is requested and the retry button is
        // shown so the user can start the fetch once it arrives.
        if (VideoSettings.publicKey.equals("")) {
            AppUtils.fetchPublicKey(getActivity());
            pb_filter.setVisibility(View.INVISIBLE);
            btn_retry.setVisibility(View.VISIBLE);
        } else {
            new FilterListFetchTask().execute();
        }

        // Started whichever branch ran above. If no fetch was started, status stays null and this
        // poller keeps going until retry or onDestroy cancels it; it runs on the pool, as execute()
        // runs tasks one at a time and a poller left running there would hold back every later fetch.
        callFilldataAfterLoad = new FilterStatusWaitTask();
        callFilldataAfterLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a still-polling task from reaching onPostExecute, which would touch
        // pb_filter and rcv_filter after the fragment is gone.
        callFilldataAfterLoad.cancel(true);
    }

    private void findViewById() {
        rcv_filter = view.findViewById(R.id.rcv_filter);
        pb_filter = view.findViewById(R.id.pb_filter);
        btn_retry = view.findViewById(R.id.btn_retry);

        // Filters scroll sideways, in the list order that filldata builds.
        rcv_filter.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void setOnClickListener() {
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch below reads VideoSettings.internetAvailable right after this call has
                // been made.
                AppUtils.checkInternet(getActivity());
                if (VideoSettings.internetAvailable) {

                    // With a connection but still no public key, another key request is sent and
                    // the user is asked to retry; the empty listener just lets the button close
                    // the dialog.
                    if (VideoSettings.publicKey.equals("")) {
                        AppUtils.fetchPublicKey(getActivity());

                        pb_filter.setVisibility(View.INVISIBLE);
                        btn_retry.setVisibility(View.VISIBLE);

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

                        dialog.setTitle("Info");
                        dialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    } else {
                        // Progress and retry swap places while the new fetch runs.
                        pb_filter.setVisibility(View.VISIBLE);
                        btn_retry.setVisibility(View.INVISIBLE);
                        // The old poller is cancelled before the new fetch replaces status.
                        // cancel(true) interrupts its sleep, and a cancelled AsyncTask never
                        // reaches onPostExecute, so it cannot call filldata.
                        callFilldataAfterLoad.cancel(true);
                        new FilterListFetchTask().execute();
                        callFilldataAfterLoad = new FilterStatusWaitTask();
                        callFilldataAfterLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

                    dialog.setTitle("Info");
                    dialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * doInBackground only builds and queues the request and returns at once; Volley delivers both
     * listeners on the main thread, so they may touch views directly.
     */
    public class FilterListFetchTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strings) {
            // This fetch's own queue, stopped once the request is answered.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

            JsonObjectRequest objectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    "http://backend.example/api/v1/imagefilters",
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Stopped first, because this queue exists only for this one request.
                            requestQueue.stop();
                            try {
                                String decodedData = AppUtils.decodeResponse(response.getString("data"));
                                // Each array element must hold an "imagefilterurl" string, or
                                // getString throws and the catch below shows retry.
                                JSONArray jsonArray = new JSONArray(decodedData);

                                // Allocated before the loop, so the poller sees null slots as
                                // pending until the loop fills them. For 3 entries where the first
                                // two files exist, status becomes ["1","1","0"] and polling
                                // continues until Glide sets status[2].
                                status = new String[jsonArray.length()];

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String imageurl = jsonObject.getString("imagefilterurl");
                                    // The cache file name comes from the URL, so the same URL maps
                                    // to the same file on every fetch.
                                    String filename = FileNameUtils.getFileName(imageurl);
                                    ContextWrapper cw = new ContextWrapper(getActivity());
                                    // getDir creates the private directory when it does not yet
                                    // exist.
                                    File directory = cw.getDir("filterimages", Context.MODE_PRIVATE);
                                    final File file = new File(directory, filename);
                                    // A file already on disk counts as saved, with no download.
                                    if (file.exists()) {
                                        status[i] = "1";
                                    } else {
                                        status[i] = "0";
                                        // A final copy of the index for the anonymous target
                                        // below, which writes its slot later.
                                        final int e = i;

                                        // Download the image and cache it as PNG in the filter directory
                                        Glide.with(getActivity()).asBitmap().load(imageurl).into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                FileOutputStream fileOutputStream = null;
                                                try {
                                                    fileOutputStream = new FileOutputStream(file);
                                                    // PNG is lossless, so the quality value 100 is
                                                    // ignored.
                                                    // compress reports a failed write (a full disk) by
                                                    // returning false, not by throwing.
                                                    if (!resource.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
                                                        throw new IOException("PNG not written: " + file);
                                                    fileOutputStream.flush();
                                                    fileOutputStream.close();
                                                    // The slot is marked only after the stream closes
                                                    // without error, so the poller never finishes on a
                                                    // half-written file.
                                                    status[e] = "1";
                                                } catch (Exception exception) {
                                                    exception.printStackTrace();
                                                    // On a write failure the slot stays "0" and the
                                                    // poller does not finish. The retry button restarts
                                                    // both the fetch and the poller. The partly written
                                                    // file goes, or the next fetch would count it saved.
                                                    try {
                                                        if (fileOutputStream != null)
                                                            fileOutputStream.close();
                                                    } catch (IOException ignored) {
                                                    }
                                                    file.delete();
                                                    // Hiding the spinner and showing retry gives the
                                                    // user a way out of the poll that cannot finish.
                                                    pb_filter.setVisibility(View.INVISIBLE);
                                                    btn_retry.setVisibility(View.VISIBLE);
                                                }
                                            }


                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                // A failed download leaves its slot at "0", so the
                                                // poller keeps waiting until retry restarts
                                                // everything.
                                                super.onLoadFailed(errorDrawable);
                                                pb_filter.setVisibility(View.INVISIBLE);
                                                btn_retry.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }
                                        });

                                    }

                                }

                            } catch (Exception e) {
                                // A decode or parse failure partway through the loop leaves later
                                // slots null, so the poller keeps waiting until retry.
                                e.printStackTrace();
                                pb_filter.setVisibility(View.INVISIBLE);
                                btn_retry.setVisibility(View.VISIBLE);
                            }

                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error status stays as it was, so the poller
                            // keeps waiting until retry.
                            requestQueue.stop();
                            pb_filter.setVisibility(View.INVISIBLE);
                            btn_retry.setVisibility(View.VISIBLE);
                        }
                    }


            );

            requestQueue.add(objectRequest);
            return null;
        }
    }

    /**
     * Runs on the thread pool, not on the serial executor that FilterListFetchTask uses.
     */
    public class FilterStatusWaitTask extends AsyncTask<String, String, String> {
        // Polls until every filter image is stored locally, or the task is cancelled
        @Override
        public String doInBackground(String... strings) {
            // "1" means every slot is saved and polling may stop; "0" or "" means keep waiting.
            String breakk = "";
            while (!isCancelled()) {
                breakk = "";
                // While no response has arrived, status is null and polling continues. An empty
                // array from the server has nothing to wait for and ends the polling.
                if (status != null) {
                    // Starts as "1" so that an array with no elements ends the loop at once.
                    breakk = "1";
                    for (String stat : status) {
                        // A null slot counts as pending, like "0", so an array still being filled
                        // is never taken as finished.
                        if (stat == null || stat.equals("0")) {
                            breakk = "0";
                            break;
                        } else if (stat.equals("1")) {
                            breakk = "1";
                        }
                    }
                }
                if (breakk.equals("1")) {
                    break;
                }
                try {
                    // About 25 checks per second; the cost per check is one pass over status.
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            pb_filter.setVisibility(View.INVISIBLE);
            filldata();
        }
    }

    /**
     * The list is fixed in code and does not depend on the fetched images; entries appear in
     * display order, not id order, e.g. Neopan (25) sits between Moon (14) and 1914 (15), and ids
     * 7 and 18 are absent.
     */
    private void filldata() {
        // A new list on each call, so a second call replaces the entries instead of appending to
        // them.
        filterDataModels = new ArrayList<>();

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 0;
        filterDataModel.label = "None";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 1;
        filterDataModel.label = "Aglow";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 2;
        filterDataModel.label = "Zesty";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 3;
        filterDataModel.label = "Tepid";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 4;
        filterDataModel.label = "Charm";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 5;
        filterDataModel.label = "Vintage";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 6;
        filterDataModel.label = "Fade";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 8;
        filterDataModel.label = "Polar";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 9;
        filterDataModel.label = "Wintry";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 10;
        filterDataModel.label = "Retro";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 11;
        filterDataModel.label = "Fiery";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 12;
        filterDataModel.label = "Dazzle";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 13;
        filterDataModel.label = "Lucid";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 14;
        filterDataModel.label = "Moon";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 25;
        filterDataModel.label = "Neopan";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 15;
        filterDataModel.label = "1914";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 16;
        filterDataModel.label = "1971";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 26;
        filterDataModel.label = "Beauty";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 17;
        filterDataModel.label = "Candid";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 19;
        filterDataModel.label = "Beryl";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 20;
        filterDataModel.label = "Cloudy";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 21;
        filterDataModel.label = "Gloom";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 22;
        filterDataModel.label = "Sunset";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 23;
        filterDataModel.label = "Eclipse";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 24;
        filterDataModel.label = "Vivid";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 27;
        filterDataModel.label = "Duotone";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 28;
        filterDataModel.label = "Perpetua";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 30;
        filterDataModel.label = "Hipster";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 31;
        filterDataModel.label = "Pastel";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 32;
        filterDataModel.label = "Mellow";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 33;
        filterDataModel.label = "Expose";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 34;
        filterDataModel.label = "Bright";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 35;
        filterDataModel.label = "Forrest";
        filterDataModels.add(filterDataModel);

        filterDataModel = new IdLabelHolder();
        filterDataModel.id = 29;
        filterDataModel.label = "Mountain";
        filterDataModels.add(filterDataModel);

        // Each call builds a new adapter and swaps it into the RecyclerView.
        filterAdaptor = new FilterAdaptor(getActivity(), filterDataModels);
        rcv_filter.setAdapter(filterAdaptor);
    }
}
