/*
 * Shows a horizontal list of frame image URLs fetched for the current video size. When a public
 * key is present, onCreateView or the retry button starts FrameListFetchTask, which queues a
 * Volley GET; the response listener decodes the "data" field, reads each "frameurl", puts an
 * empty-title entry first, and sets a new FrameAdaptor on the list. There is no polling step: the
 * view updates inside the listener itself, and any failure there shows the retry button.
 */
package vide.video.maker.editor.fragments;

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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import vide.video.maker.editor.utils.VideoSettings;
import vide.video.maker.editor.utils.AppUtils;

import app.model.TitleHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vide.video.maker.editor.R;
import vide.video.maker.editor.adaptors.FrameAdaptor;

public class CreateVideoMenuFrameFragment extends Fragment implements View.OnClickListener {

    public RecyclerView rv_frame;
    public TitleHolder frameDataModel;
    public ArrayList<TitleHolder> frameDataModels;
    public FrameAdaptor frameAdaptor;
    public View view;
    public ProgressBar pb_frame;
    public Button btn_retry;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_create_video_menu_frame_row, container, false);
        findViewById();
        setOnClickListener();

        // Without a public key no fetch starts; a key is requested and retry is shown instead.
        if (VideoSettings.publicKey.equals("")) {
            AppUtils.fetchPublicKey(getActivity());
            pb_frame.setVisibility(View.INVISIBLE);
            btn_retry.setVisibility(View.VISIBLE);
        } else {
            new FrameListFetchTask().execute();
        }
        return view;
    }

    private void findViewById() {
        rv_frame = view.findViewById(R.id.rv_frame);
        pb_frame = view.findViewById(R.id.pb_frame);
        btn_retry = view.findViewById(R.id.btn_retry);
        // Frames scroll sideways, in the order the server returns them, after the leading empty
        // entry.
        rv_frame.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void setOnClickListener() {
        btn_retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // btn_retry is the only view registered with this listener.
        if (v == btn_retry) {

            AppUtils.checkInternet(getActivity());
            if (VideoSettings.internetAvailable) {

                // With a connection but no key yet, another key request is sent and the user is
                // asked to retry; the empty lambda only lets the dialog close.
                if (VideoSettings.publicKey.equals("")) {
                    AppUtils.fetchPublicKey(getActivity());
                    pb_frame.setVisibility(View.INVISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Info");
                    dialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                    dialog.setPositiveButton("Ok", (dialogInterface, i) -> {

                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                } else {
                    // The spinner shows while the new request is in flight; the response or error
                    // listener hides it again.
                    pb_frame.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.INVISIBLE);
                    new FrameListFetchTask().execute();
                }
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Info");
                dialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                dialog.setPositiveButton("Ok", (dialogInterface, i) -> {

                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }

        }
    }

    /**
     * doInBackground only queues the request; Volley calls both lambdas later on the main thread,
     * which is why they can touch views.
     */
    public class FrameListFetchTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strings) {

            // Each fetch creates its own request queue, which stops once the request is answered.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            // Width and height are joined with no separator, so a 1080 by 1920 size sends
            // "size=10801920".
            String frameurl = "http://backend.example/api/v1/frames?size=" + String.valueOf(VideoSettings.sizeWidth) + String.valueOf(VideoSettings.sizeHeight);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    frameurl,
                    null,
                    response -> {
                        // This queue serves only this request, so it is stopped as soon as an
                        // answer comes.
                        requestQueue.stop();
                        try {

                            // First entry is the empty "no frame" option
                            frameDataModels = new ArrayList<>();
                            frameDataModel = new TitleHolder();
                            frameDataModel.setTitle("");
                            frameDataModels.add(frameDataModel);

                            String decodedData = AppUtils.decodeResponse(response.getString("data"));
                            JSONArray jsonArray = new JSONArray(decodedData);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element must hold a "frameurl" string, or getString
                                // throws and the catch shows retry without changing the adapter.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String frameItemUrl = jsonObject.getString("frameurl");
                                frameDataModel = new TitleHolder();
                                frameDataModel.setTitle(frameItemUrl);
                                frameDataModels.add(frameDataModel);
                            }

                            // A new adapter is set on every successful response, replacing any
                            // earlier one.
                            frameAdaptor = new FrameAdaptor(getActivity(), frameDataModels);
                            rv_frame.setAdapter(frameAdaptor);
                            rv_frame.refreshDrawableState();

                            pb_frame.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();

                            pb_frame.setVisibility(View.INVISIBLE);
                            btn_retry.setVisibility(View.VISIBLE);
                        }
                    },
                    error -> {
                        requestQueue.stop();
                        pb_frame.setVisibility(View.INVISIBLE);
                        btn_retry.setVisibility(View.VISIBLE);
                    }


            );

            requestQueue.add(jsonObjectRequest);
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
