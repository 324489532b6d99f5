/*
 * Color effect menu: the rows ll_none, ll_color2bw and ll_bw2color set the shared int
 * VideoSettings.colorEffectMode to 0, 1 and 2 in that order. onCreateView inflates the layout,
 * looks up the container and rows, and registers this fragment as the click listener for the three
 * rows. A click clears the border from every child of ll_mainanimation and then borders the tapped
 * row. Unlike the animation menu, only the background is toggled here; padding is left as the
 * layout defines it.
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

import vide.video.maker.editor.R;

public class CreateVideoMenuColorEffectFragment extends Fragment implements View.OnClickListener{

    public View view;
    public LinearLayout ll_none,ll_bw2color,ll_color2bw,ll_mainanimation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_menu_color_effect,container,false);

        findViewById();

        // The views must be looked up first, because registering listeners dereferences them.
        setOnClickListener();
        return  view;
    }


    private void findViewById(){
        ll_mainanimation = view.findViewById(R.id.ll_mainanimation);
        ll_none = view.findViewById(R.id.ll_none);
        ll_color2bw   = view.findViewById(R.id.ll_color2bw);
        ll_bw2color   = view.findViewById(R.id.ll_bw2color);

    }

    private void setOnClickListener(){
        ll_none.setOnClickListener(this);
        ll_color2bw.setOnClickListener(this);
        ll_bw2color.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch resets before marking, so only the latest choice keeps the border. A click
        // on any other view changes neither the highlight nor the mode.
        if(v == ll_none){
            resetPeddingBackground();
            ll_none.setBackgroundResource(R.drawable.border);
            VideoSettings.colorEffectMode = 0;
        }else if(v == ll_color2bw){
            resetPeddingBackground();
            ll_color2bw.setBackgroundResource(R.drawable.border);
            VideoSettings.colorEffectMode = 1;
        }else if(v == ll_bw2color){
            resetPeddingBackground();
            ll_bw2color.setBackgroundResource(R.drawable.border);
            VideoSettings.colorEffectMode = 2;
        }
    }


    /**
     * Clears only the background of each direct child. Rows outside ll_mainanimation keep their
     * border.
     */
    public void resetPeddingBackground(){
        int itemcount = ll_mainanimation.getChildCount();

        for (int i = 0; i < itemcount; i++) {

            View childview = ll_mainanimation.getChildAt(i);

            childview.setBackgroundResource(0);
        }
    }
}
