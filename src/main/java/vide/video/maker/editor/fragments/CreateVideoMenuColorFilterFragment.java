/*
 * Color filter menu: a switch turns the filter on or off and a color slider picks its color, both
 * written to shared VideoSettings fields. The hosting activity is cast to ColorFilterListener in
 * onCreateView. After every switch or slider change its updateColorFilter is called so it can
 * apply the new settings. The switch label is kept in step with its state as ON or OFF.
 */
package vide.video.maker.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rtugeek.android.colorseekbar.ColorSeekBar;

import vide.video.maker.editor.listeners.ColorFilterListener;
import vide.video.maker.editor.utils.VideoSettings;

import vide.video.maker.editor.R;

public class CreateVideoMenuColorFilterFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ColorSeekBar.OnColorChangeListener {

    public View view;
    public ColorSeekBar colorSlider;
    public Switch switch_colorfilter;

    /**
     * Set only in onCreateView, after the listeners are registered. The callbacks below assume it
     * is already assigned when the user first interacts.
     */
    public ColorFilterListener colorFilterInerface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_menu_color_filter,container,false);

        findViewById();

        setOnClickListener();

        // The cast throws ClassCastException at view creation if the hosting activity does not
        // implement ColorFilterListener.
        colorFilterInerface = (ColorFilterListener)getActivity();
        return  view;
    }


    private void findViewById(){

        colorSlider = view.findViewById(R.id.colorSlider);
        switch_colorfilter = view.findViewById(R.id.switch_colorfilter);
    }

    private void setOnClickListener(){
        switch_colorfilter.setOnClickListener(this);
        switch_colorfilter.setOnCheckedChangeListener(this);
        colorSlider.setOnColorChangeListener(this);
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if(buttonView == switch_colorfilter){

            // Reads the switch's own state rather than the isChecked argument. updateColorFilter
            // runs both on enabling and on disabling, so the listener sees the new flag either
            // way.
            if(switch_colorfilter.isChecked()){
                switch_colorfilter.setText("ON");
                VideoSettings.colorFilterEnabled = true;
            }else {
                switch_colorfilter.setText("OFF");
                VideoSettings.colorFilterEnabled = false;
            }
            colorFilterInerface.updateColorFilter();

        }

    }

    @Override
    public void onClick(View v) {
        if(v == switch_colorfilter){
            if(switch_colorfilter.isChecked()){
                switch_colorfilter.setChecked(true);
            }else{
                switch_colorfilter.setChecked(false);
            }

        }
    }

    @Override
    public void onColorChangeListener(int position, int alpha, int color) {
        VideoSettings.colorFilterColor = color;
        colorFilterInerface.updateColorFilter();
    }
}
