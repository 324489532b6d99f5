/*
 * setupDialog inflates the sheet, makes a drag to the hidden state dismiss it, and fills a
 * five-column grid from the string array. Each cell turns its "U+" code into text when bound, and
 * a tap sends that text to mEmojiListener and closes the sheet. onDestroy resets
 * ImageUpdateActivity.emojiFragment, whether the sheet closed by tap, drag or otherwise.
 */
package vide.video.maker.editor.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vide.video.maker.editor.R;
import vide.video.maker.editor.activities.ImageUpdateActivity;

/**
 * Bottom sheet showing the emoji of R.array.photo_editor_emoji in a five-column grid. A tap passes
 * the emoji's text to the listener and closes the sheet.
 */
public class ImageUpdateEmojiBSFragment extends BottomSheetDialogFragment {

    /**
     * Has to be set before a cell is tapped, since the click calls it without a check.
     */
    private EmojiListener mEmojiListener;

    public interface EmojiListener {
        void onEmojiClick(String emojiUnicode);
    }

    public void setEmojiListener(EmojiListener emojiListener) {
        mEmojiListener = emojiListener;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        // The base setup runs first, before this content view replaces the dialog's content.
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_image_update_emoji, null);
        dialog.setContentView(contentView);

        // Dragging the sheet fully down hides it; it is then dismissed, as the sticker sheet does.
        CoordinatorLayout.Behavior behavior =
                ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        }

        // The layout's root is the RecyclerView itself.
        RecyclerView rvEmoji = (RecyclerView) contentView;
        rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        rvEmoji.setAdapter(new EmojiAdapter(getResources().getStringArray(R.array.photo_editor_emoji)));
    }

    /** "U+1F600" becomes the emoji's text; unparsable input gives "". */
    private String convertEmoji(String emoji) {
        try {
            // substring(2) drops the "U+" prefix and the rest is read as hex: "U+1F600" is 128512,
            // which toChars gives as two chars.
            return new String(Character.toChars(Integer.parseInt(emoji.substring(2), 16)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        private final String[] codePoints;

        EmojiAdapter(String[] codePoints) {
            this.codePoints = codePoints;
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EmojiViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_image_update_emoji, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            // Conversion happens on every bind, so the array keeps only the codes.
            holder.textView.setText(convertEmoji(codePoints[position]));
        }

        @Override
        public int getItemCount() {
            return codePoints.length;
        }

        public class EmojiViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public EmojiViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView;
                itemView.setOnClickListener(v -> {
                    // Sends the shown text, already converted, so the listener gets the emoji and
                    // not its code.
                    mEmojiListener.onEmojiClick(textView.getText().toString());
                    dismiss();
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // The activity's flag is cleared on destroy, whichever way the sheet was closed.
        ImageUpdateActivity.emojiFragment = false;
        super.onDestroy();
    }
}
