/*
 * Shows an editable text seeded from the fragment's arguments and a row of colour swatches built
 * in code. A swatch tap recolours the text and stores the colour in colorCode, and Done passes the
 * typed text with that colour to the listener and then dismisses the dialog. The static show
 * methods put the text and colour into the arguments and add the dialog under TAG, and they return
 * the fragment so the caller can attach the listener. Destroying the dialog clears
 * ImageUpdateActivity.textFragment.
 */
package vide.video.maker.editor.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import vide.video.maker.editor.R;
import vide.video.maker.editor.activities.ImageUpdateActivity;

/**
 * Dialog for typing a text and picking its colour from a row of swatches. Done hands both to the
 * listener, unless the text is empty, and closes the dialog.
 */
public class ImageUpdateTextEditorDialogFragment extends DialogFragment {

    public static final String TAG = ImageUpdateTextEditorDialogFragment.class.getSimpleName();
    /**
     * Keys of the arguments bundle, written by show and read back in onViewCreated.
     */
    private static final String EXTRA_TEXT = "extra_text", EXTRA_COLOR = "extra_color";
    /**
     * Swatch colours, in the order they appear in the row.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};

    private TextEditorListener mTextEditorListener;
    /**
     * Colour that Done reports: it starts as the argument and is replaced on each swatch tap.
     */
    private int colorCode;

    public interface TextEditorListener {
        void onTextEditorDone(String inputText, int colorCode);
    }

    public static ImageUpdateTextEditorDialogFragment show(AppCompatActivity activity) {
        // A new text starts empty and white.
        return show(activity, "", Color.WHITE);
    }

    public static ImageUpdateTextEditorDialogFragment show(AppCompatActivity activity, String text, int colorCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        args.putInt(EXTRA_COLOR, colorCode);
        ImageUpdateTextEditorDialogFragment fragment = new ImageUpdateTextEditorDialogFragment();
        // Arguments rather than fields, so the text and colour are still there if the framework
        // recreates the fragment.
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditorListener textEditorListener) {
        mTextEditorListener = textEditorListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_update_text_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText editText = view.findViewById(R.id.et_photo_editor_text);
        editText.setText(getArguments().getString(EXTRA_TEXT));
        // Seeded from the arguments, so Done with no swatch tap reports the starting colour, e.g.
        // white after show(activity).
        colorCode = getArguments().getInt(EXTRA_COLOR);
        editText.setTextColor(colorCode);

        // One square swatch per colour; a tap makes it the text's colour.
        LinearLayout colors = view.findViewById(R.id.ll_photo_editor_colors);
        // Each swatch is size by size px with size/4 of margin on either side, so a 40 px swatch
        // takes 60 px of the row.
        int size = getResources().getDimensionPixelSize(R.dimen.photo_editor_swatch_size);
        for (int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            colors.addView(swatch, params);
            swatch.setOnClickListener(v -> {
                // Each lambda captures its own loop colour, so a tap on the third swatch sets
                // Color.RED.
                colorCode = color;
                editText.setTextColor(color);
            });
        }

        view.findViewById(R.id.btn_photo_editor_done).setOnClickListener(v -> {
            String inputText = editText.getText().toString();
            // With empty text the listener is not called, but the dialog still closes.
            if (!inputText.isEmpty()) {
                mTextEditorListener.onTextEditorDone(inputText, colorCode);
            }
            dismiss();
        });
    }

    @Override
    public void onDestroy() {
        // Runs however the dialog ends, whether through Done or otherwise.
        ImageUpdateActivity.textFragment = false;
        super.onDestroy();
    }
}
