/*
 * Effect menu that downloads a list of effect URLs and shows them in a three-column grid.
 * onCreateView starts FetchEffectsTask, unless VideoSettings.publicKey is empty; then it calls
 * AppUtils.fetchPublicKey and shows the retry button. The task queues a Volley GET request. Its
 * success callback builds effectDataModels, starting with an empty entry, and hands the list to a
 * new EffectAdaptor. Any failure hides the progress bar and brings back the retry button. Retry
 * checks connectivity and the key again before fetching, so the same task can run many times over
 * the fragment's life.
 */
package vide.video.maker.editor.fragments;

import android.content.DialogInterface;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

import app.model.ValueHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vide.video.maker.editor.R;
import vide.video.maker.editor.adaptors.EffectAdaptor;

public class CreateVideoMenuEffectFragment extends Fragment implements View.OnClickListener{

    public View view;
    public RecyclerView rv_effect;
    public EffectAdaptor effectAdaptor;
    /**
     * Scratch holder, reassigned for each item added to effectDataModels.
     */
    public ValueHolder effectDataModel;
    /**
     * Rebuilt on every successful response. Index 0 is the empty-value entry and response element
     * i sits at index i + 1, so a response with 2 effects gives 3 grid items.
     */
    public ArrayList<ValueHolder> effectDataModels;
    public ProgressBar pb_effect;
    public Button btn_retry_effect;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_menu_effect,container,false);

        findViewById();

        setOnClickListener();

        // An empty publicKey is taken as no data: skip the fetch and offer retry instead.
        if(VideoSettings.publicKey.equals("")){
            AppUtils.fetchPublicKey(getActivity());
            pb_effect.setVisibility(View.INVISIBLE);
            btn_retry_effect.setVisibility(View.VISIBLE);
        }else{
            // The task only queues the request; results arrive later in the Volley callbacks.
            new FetchEffectsTask().execute();
        }
        return  view;
    }


    private void findViewById(){
        rv_effect = view.findViewById(R.id.rv_effect);
        pb_effect = view.findViewById(R.id.pb_effect);
        btn_retry_effect = view.findViewById(R.id.btn_retry_effect);
        // Three columns, scrolling vertically, not reversed.
        rv_effect.setLayoutManager(new GridLayoutManager(getActivity(),3,GridLayoutManager.VERTICAL,false));
    }

    private void setOnClickListener(){
        btn_retry_effect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {


        // Network down: show a dialog. Network up but publicKey empty: keep the retry button and
        // show a dialog. Otherwise show progress and fetch again.
        if(v == btn_retry_effect){
            // VideoSettings.internetAvailable is read straight after this call, so checkInternet
            // must have updated it by the time it returns.
            AppUtils.checkInternet(getActivity());
            if(VideoSettings.internetAvailable){
                if(VideoSettings.publicKey.equals("")){
                    AppUtils.fetchPublicKey(getActivity());
                    pb_effect.setVisibility(View.INVISIBLE);
                    btn_retry_effect.setVisibility(View.VISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Info");
                    builder.setMessage("Internet not available, Cross check your internet connectivity and try again");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                }else{
                    // Showing progress and making retry invisible before starting keeps the button
                    // from being pressed again mid-fetch, since invisible views get no clicks.
                    pb_effect.setVisibility(View.VISIBLE);
                    btn_retry_effect.setVisibility(View.INVISIBLE);
                    new FetchEffectsTask().execute();
                }

            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Info");
                builder.setMessage("Internet not available, Cross check your internet connectivity and try again");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }

        }
    }


    /**
     * doInBackground only builds and enqueues the request. Volley delivers onResponse and
     * onErrorResponse on the main thread, which is why those callbacks can change views directly.
     */
    public class FetchEffectsTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... arg0) {

            // Each fetch creates its own request queue, which stops once the request is answered.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            String url = "https://media-api.example/api/v1/effects?size=" + VideoSettings.sizeWidth + VideoSettings.sizeHeight;

            // Initialize a new JsonObjectRequest
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The queue is stopped before parsing, so it ends whether the parsing
                            // below succeeds or throws.
                            requestQueue.stop();

                            try {

                                // A fresh list for each response, so a retry replaces the items
                                // instead of appending to them.
                                effectDataModels = new ArrayList<>();
                                effectDataModel = new ValueHolder();
                                // The first item always has an empty value, ahead of all fetched
                                // effects.
                                effectDataModel.setValue("");
                                effectDataModels.add(effectDataModel);

                                // getString throws JSONException if "data" is missing, which lands
                                // in the catch below.
                                String data = response.getString("data");
                                // The "data" field passes through AppUtils.decodeResponse before it is
                                // parsed as a JSON array.
                                data = AppUtils.decodeResponse(data);

                                JSONArray effect = new JSONArray(data);

                                // Each element must be an object with an "effecturl" string. One
                                // bad element aborts the whole list through the catch, and the
                                // grid keeps whatever adapter it had before.
                                for(int i = 0;i < effect.length();i++){
                                    JSONObject singleObject = effect.getJSONObject(i);

                                    effectDataModel = new ValueHolder();
                                    effectDataModel.setValue(singleObject.getString("effecturl"));
                                    effectDataModels.add(effectDataModel);
                                }

                                // Setting a new adapter replaces the grid's contents entirely
                                // rather than updating the old adaptor.
                                effectAdaptor = new EffectAdaptor(getActivity(), effectDataModels);
                                rv_effect.setAdapter(effectAdaptor);
                                rv_effect.refreshDrawableState();

                                // Only the progress bar changes on success. The retry button's
                                // visibility is left untouched here.
                                pb_effect.setVisibility(View.INVISIBLE);


                            } catch (Exception e) {
                                e.printStackTrace();
                                pb_effect.setVisibility(View.INVISIBLE);
                                btn_retry_effect.setVisibility(View.VISIBLE);
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors also stop the queue and leave the user with
                            // the retry button.
                            requestQueue.stop();
                            pb_effect.setVisibility(View.INVISIBLE);
                            btn_retry_effect.setVisibility(View.VISIBLE);
                        }
                    }
            ) ;
            requestQueue.add(jsonObjectRequest);
            // Returns at once with null, and onPostExecute does nothing beyond the superclass.
            // Completion of the task therefore says nothing about the request's outcome.
            return null;
        }
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
