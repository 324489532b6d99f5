/*
 * Shows a bottom sheet with a three-column grid of sticker images fetched over the network, and
 * hands the tapped sticker's URL to a listener. setupDialog inflates the layout, ties the sheet's
 * hidden state to dismissal, then either starts LoadStickersTask or, when VideoSettings.publicKey
 * is empty, asks AppUtils to fetch the key and shows the retry button. LoadStickersTask queues a
 * Volley GET whose response fills stickerDataModels, the list that StickerAdapter reads for both
 * binding and clicks. The progress bar and retry button swap visibility on each outcome, and the
 * retry button rechecks connectivity and the key before loading again.
 */
package vide.video.maker.editor.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.model.NoteHolder;

import vide.video.maker.editor.utils.AppUtils;
import vide.video.maker.editor.utils.VideoSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vide.video.maker.editor.R;
import vide.video.maker.editor.activities.ImageUpdateActivity;

public class ImageUpdateStickerBSFragment extends BottomSheetDialogFragment {

    /**
     * These views are looked up in setupDialog and used later from the Volley callbacks and the
     * retry listener, so setupDialog must have run before any load finishes.
     */
    public RecyclerView rvEmoji;
    /**
     * Scratch holder that the parse loop reassigns to a fresh NoteHolder for each sticker, so each
     * list entry is a distinct object.
     */
    public NoteHolder stickerDataModel;
    /**
     * Replaced with a new list at the start of each response; the adapter indexes this field
     * directly rather than keeping its own copy, and it stays null until the first response
     * arrives.
     */
    public ArrayList<NoteHolder> stickerDataModels;
    public ProgressBar pb_sticker;
    public Button btn_retry;

    /**
     * May stay null, in which case tapping a sticker only dismisses the sheet.
     */
    private StickerClickListener mStickerListener;

    public interface StickerClickListener {
        void onStickerClick(String filepath);
    }


    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }


    /**
     * Must be called before the user taps a sticker for the selection to reach the caller.
     */
    public void setStickerListener(StickerClickListener stickerListener) {
        mStickerListener = stickerListener;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.bottom_dialog_sticker, null);
        dialog.setContentView(contentView);

        // The inflated view's parent is the bottom sheet container inside a CoordinatorLayout, so
        // its layout params carry the sheet's behavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();

        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        // Swiping the sheet fully down reaches STATE_HIDDEN, and the callback turns that into a
        // dismiss of this fragment.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        rvEmoji = contentView.findViewById(R.id.rvEmoji);
        pb_sticker = contentView.findViewById(R.id.pb_sticker);
        btn_retry = contentView.findViewById(R.id.btn_retry);
        // Must follow the findViewById calls because it attaches a listener to btn_retry.
        setOnClickListener();

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        rvEmoji.setLayoutManager(layoutManager);
        // With an empty key no request is made; the user must tap retry once the key has been
        // fetched.
        if (VideoSettings.publicKey.equals("")) {
            AppUtils.fetchPublicKey(getActivity());
            pb_sticker.setVisibility(View.INVISIBLE);
            btn_retry.setVisibility(View.VISIBLE);
        } else {
            // doInBackground only queues the request, so the real work and the callbacks run
            // through Volley rather than this task's thread.
            new LoadStickersTask().execute();
        }
    }

    /**
     * Drops the first two characters and parses the rest as hex, so "U+1F600" becomes 0x1F600 and
     * then the matching character string; text that does not parse as hex yields an empty string.
     */
    private String convertEmoji(String emoji) {
        String returnedEmoji = "";
        try {
            int convertEmojiToInt = Integer.parseInt(emoji.substring(2), 16);
            returnedEmoji = getEmojiByUnicode(convertEmojiToInt);
        } catch (NumberFormatException e) {

        }
        return returnedEmoji;
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * A new adapter is created for every successful load; it has no list of its own and always
     * reads the fragment's current stickerDataModels.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_emoji, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            // The note field holds the sticker URL, which Glide downloads and draws into the cell.
            com.bumptech.glide.Glide.with(getContext()).load(stickerDataModels.get(position).getNote()).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return stickerDataModels.size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public StickerViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.emoji);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mStickerListener != null) {
                            // getLayoutPosition indexes the same list the cell was bound from, and
                            // the listener receives the sticker URL stored in note.
                            mStickerListener.onStickerClick(stickerDataModels.get(getLayoutPosition()).getNote());
                        }
                        // The sheet closes after every tap, whether or not a listener is set.
                        dismiss();
                    }
                });
            }
        }

    }

    /**
     * Retry first checks connectivity, then the key, and only starts a load when both are present.
     */
    private void setOnClickListener() {
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch below reads VideoSettings.internetAvailable as it stands once
                // checkInternet returns.
                AppUtils.checkInternet(getActivity());
                if (VideoSettings.internetAvailable) {
                    // The key is still empty here, so another fetch is requested and retry stays
                    // visible for the next attempt.
                    if (VideoSettings.publicKey.equals("")) {
                        AppUtils.fetchPublicKey(getActivity());
                        pb_sticker.setVisibility(View.INVISIBLE);
                        btn_retry.setVisibility(View.VISIBLE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Info");
                        builder.setMessage("Internet not available, Cross check your internet connectivity and try again");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.create().show();
                    } else {
                        // Progress is shown and retry hidden while the new load runs; the
                        // callbacks later reverse this.
                        pb_sticker.setVisibility(View.VISIBLE);
                        btn_retry.setVisibility(View.INVISIBLE);
                        new LoadStickersTask().execute();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Info");
                    builder.setMessage("Internet not available, Cross check your internet connectivity and try again");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    /*get Sticker Details*/
    public class LoadStickersTask extends AsyncTask<String, String, String> {
        public LoadStickersTask(){

        }

        @Override
        public String doInBackground(String... strings) {
            // This fetch's own queue, stopped once the request is answered.
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            String url = "https://sticker-api.example/api/v1/stickers";
            // A GET with no request body, so the body argument is null.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Both listeners stop the queue first, so each load leaves no queue
                            // running after it is answered.
                            queue.stop();
                            try {
                                stickerDataModels = new ArrayList<>();
                                // The "data" string goes through AppUtils.decodeResponse and must parse as
                                // a JSON array of objects, each with "stickerurl". Any missing
                                // field or parse error lands in the catch and shows retry again.
                                String decodedData = AppUtils.decodeResponse(response.getString("data"));
                                JSONArray jArray = new JSONArray(decodedData);
                                for (int i = 0; i < jArray.length(); i++) {
                                    stickerDataModel = new NoteHolder();
                                    JSONObject jObjectemoji = jArray.getJSONObject(i);
                                    stickerDataModel.setNote(jObjectemoji.getString("stickerurl"));
                                    stickerDataModels.add(stickerDataModel);
                                }
                                // The adapter is attached only after every item parsed, so a
                                // failure partway leaves the grid without the new adapter.
                                StickerAdapter stickerAdaptor = new StickerAdapter();
                                rvEmoji.setAdapter(stickerAdaptor);
                                pb_sticker.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse failure ends the same way as a network error: progress
                                // hidden and retry offered.
                                pb_sticker.setVisibility(View.INVISIBLE);
                                btn_retry.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                    pb_sticker.setVisibility(View.INVISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                }
            });
            queue.add(jsObjRequest);
            // Nothing is returned because results arrive through the Volley listeners instead of
            // onPostExecute.
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the activity's static flag so it knows this sheet is no longer open.
        ImageUpdateActivity.stickerFragment = false;
        super.onDestroy();
    }


    /**
     * Code points above 0xFFFF become a surrogate pair, so 0x1F600 yields a two-char string.
     */
    private String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }
}
