/*
 * Shows the animation menu and records the user's pick in the shared VideoSettings.beatMode.
 * onCreateView inflates the layout, looks up the rows and wires their clicks. On each click, the
 * border and padding are first cleared from every child of ll_mainanimation. Then only the tapped
 * row is outlined and its mode string is stored. Because the fields are static settings, the
 * choice outlives this fragment's view.
 */
package vide.video.maker.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import vide.video.maker.editor.utils.VideoSettings;
import vide.video.maker.editor.utils.AppUtils;

import vide.video.maker.editor.R;

/**
 * Menu for the animation mode. The choice is stored as a string in VideoSettings.beatMode:
 * "0" for none, "1" for beat.
 */
public class CreateVideoMenuAnimationFragment extends Fragment implements View.OnClickListener{


    public View view;
    /**
     * resetPeddingBackground clears only the direct children of ll_mainanimation, so a row loses
     * its highlight only if it is one of those children.
     */
    public LinearLayout ll_none,ll_beat,ll_mainanimation;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_menu_animation,container,false);

        // Must run before setOnClickListener, which dereferences the rows looked up here.
        findViewById();

        setOnClickListener();
        return  view;
    }


    private void findViewById(){
        ll_none = view.findViewById(R.id.ll_none);
        ll_beat   = view.findViewById(R.id.ll_beat);
        ll_mainanimation   = view.findViewById(R.id.ll_mainanimation);
    }

    /**
     * Only the two option rows get this fragment as their listener, so onClick never sees
     * ll_mainanimation.
     */
    private void setOnClickListener(){
        ll_none.setOnClickListener(this);
        ll_beat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == ll_none){
            // Clearing before marking keeps at most one row outlined at a time.
            resetPeddingBackground();
            ll_none.setBackgroundResource(R.drawable.border);
            // The 2dp inset on every side lets the border drawable show around the row's content.
            // The reset puts the padding back to 0.
            ll_none.setPadding(AppUtils.dp(2), AppUtils.dp(2), AppUtils.dp(2), AppUtils.dp(2));
            VideoSettings.beatMode = "0";
        }else if(v == ll_beat){
            resetPeddingBackground();
            ll_beat.setBackgroundResource(R.drawable.border);
            ll_beat.setPadding(AppUtils.dp(2), AppUtils.dp(2), AppUtils.dp(2), AppUtils.dp(2));
            VideoSettings.beatMode = "1";
        }
    }


    /**
     * Removes the background (resource id 0 means none) and the padding from each child, whichever
     * row was picked before. With no children, the loop does nothing.
     */
    public void resetPeddingBackground(){

        int itemcount = ll_mainanimation.getChildCount();

        for (int i = 0; i < itemcount; i++) {

            View childview = ll_mainanimation.getChildAt(i);

            childview.setBackgroundResource(0);
            childview.setPadding(0,0,0,0);

        }
    }
}
