/*
 * Fragment that turns a panel of switch, seek bar, color slider, radio button and checkbox
 * controls into values in the shared static VideoSettings fields. onCreateView inflates the
 * layout, takes the host activity as the VisualizerListener, looks up the controls, registers this
 * one fragment as the listener for all of them, then seeds defaults. Each event is matched to its
 * control by reference and handled in one branch. Seek bar and color changes also call a specific
 * update method, and so does the rainbow checkbox. The switch and the shape and alignment radio
 * buttons only store their values.
 */
package vide.video.maker.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rtugeek.android.colorseekbar.ColorSeekBar;

import vide.video.maker.editor.R;
import vide.video.maker.editor.listeners.VisualizerListener;
import vide.video.maker.editor.utils.VideoSettings;
import vide.video.maker.editor.utils.AppUtils;

/**
 * Menu of visualizer controls. Every change is written into the static VideoSettings fields, and
 * most changes also tell the host through VisualizerListener so the preview can update.
 */
public class CreateVideoMenuVisulizerFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ColorSeekBar.OnColorChangeListener, View.OnClickListener {
    /**
     * Inflated root, which findViewById searches, so it must be assigned before findViewById runs.
     */
    public View view;
    public Switch switch_visulizer;
    /**
     * setValues caps positionx and width at viewWidth, and positiony and height at viewHeight. The
     * other bars keep their layout maximums.
     */
    public SeekBar maxheight, totalbar, positionx, positiony, width, height, thickness, rotation, radius, angle;
    public TextView maxheighttext, totalbartext, positionxtext, positionytext, widthtext, heighttext, thicknesstext, rotationtext, radiusText, angleText;
    public ColorSeekBar colorSlider;
    public RadioButton rbtn_circle, rbtn_line, rbtn_top, rbtn_bottom, rbtn_center;
    public CheckBox chkbx_rainbow;
    /**
     * Stays null until onCreateView sets it. Every seek bar, color and rainbow event dereferences
     * it.
     */
    public VisualizerListener visualiazerInerface;

    /**
     * Must run after view is set and before setOnClickListener, which dereferences each field
     * found here.
     */
    private void findViewById() {
        switch_visulizer = view.findViewById(R.id.switch_visulizer);
        maxheight = view.findViewById(R.id.maxheight);
        maxheighttext = view.findViewById(R.id.maxheighttext);
        totalbar = view.findViewById(R.id.totalbar);
        totalbartext = view.findViewById(R.id.totalbartext);
        positionxtext = view.findViewById(R.id.positionxtext);
        positionytext = view.findViewById(R.id.positionytext);
        positionx = view.findViewById(R.id.positionx);
        positiony = view.findViewById(R.id.positiony);
        widthtext = view.findViewById(R.id.widthtext);
        heighttext = view.findViewById(R.id.heighttext);
        width = view.findViewById(R.id.width);
        height = view.findViewById(R.id.height);
        colorSlider = view.findViewById(R.id.colorSlider);
        thicknesstext = view.findViewById(R.id.thicknesstext);
        rotationtext = view.findViewById(R.id.rotationtext);
        thickness = view.findViewById(R.id.thickness);
        rotation = view.findViewById(R.id.rotation);

        rbtn_top = view.findViewById(R.id.rbtn_top);
        rbtn_center = view.findViewById(R.id.rbtn_center);
        rbtn_bottom = view.findViewById(R.id.rbtn_bottom);

        rbtn_line = view.findViewById(R.id.rbtn_line);
        rbtn_circle = view.findViewById(R.id.rbtn_circle);

        radius = view.findViewById(R.id.radius);
        angle = view.findViewById(R.id.angle);
        radiusText = view.findViewById(R.id.radiusText);
        angleText = view.findViewById(R.id.angleText);


        chkbx_rainbow = view.findViewById(R.id.chkbx_rainbow);


    }

    /**
     * One listener object serves every control, so each callback tells its source apart by
     * comparing references. Radio buttons and the checkbox use click listeners, so a programmatic
     * setChecked does not reach onClick.
     */
    private void setOnClickListener() {
        switch_visulizer.setOnCheckedChangeListener(this);
        maxheight.setOnSeekBarChangeListener(this);
        totalbar.setOnSeekBarChangeListener(this);
        positionx.setOnSeekBarChangeListener(this);
        positiony.setOnSeekBarChangeListener(this);
        width.setOnSeekBarChangeListener(this);
        height.setOnSeekBarChangeListener(this);
        colorSlider.setOnColorChangeListener(this);
        thickness.setOnSeekBarChangeListener(this);
        rotation.setOnSeekBarChangeListener(this);
        radius.setOnSeekBarChangeListener(this);
        angle.setOnSeekBarChangeListener(this);

        rbtn_top.setOnClickListener(this);
        rbtn_center.setOnClickListener(this);
        rbtn_bottom.setOnClickListener(this);

        rbtn_line.setOnClickListener(this);
        rbtn_circle.setOnClickListener(this);

        chkbx_rainbow.setOnClickListener(this);

    }

    private void setValues() {
        // Maximums go first because a SeekBar clamps progress to its max. Setting progress 900 on
        // a bar whose max is still 100 would leave it at 100.
        positionx.setMax(VideoSettings.viewWidth);
        positiony.setMax(VideoSettings.viewHeight);
        width.setMax(VideoSettings.viewWidth);
        height.setMax(VideoSettings.viewHeight);

        // Defaults inset the box from the view size. With viewWidth 1080 and dp(100) returning
        // 300, visualizerWidth becomes 780.
        VideoSettings.visualizerWidth = VideoSettings.viewWidth - AppUtils.dp(100);
        VideoSettings.visualizerHeight = VideoSettings.viewHeight - AppUtils.dp(100);

        // Listeners are already registered, so a setProgress that changes the value fires
        // onProgressChanged. That writes the same value back and calls updateParameter.
        width.setProgress(VideoSettings.visualizerWidth);
        height.setProgress(VideoSettings.visualizerHeight);

        // These are assigned before the matching setProgress calls, so the callbacks they trigger
        // store the same numbers.
        VideoSettings.visualizerX = AppUtils.dp(50);
        VideoSettings.visualizerY = AppUtils.dp(50);

        positionx.setProgress(VideoSettings.visualizerX);
        positiony.setProgress(VideoSettings.visualizerY);

        // The other controls' starting values, which the preview's bars already show, go into
        // VideoSettings too, so the render draws what the preview shows before any is touched.
        for (SeekBar seekBar : new SeekBar[]{maxheight, totalbar, thickness, rotation, radius, angle}) {
            // The handler ignores fromUser, so each call stores the value, refreshes its label and
            // calls the listener just as a drag would.
            onProgressChanged(seekBar, seekBar.getProgress(), false);
        }
        // The color is written directly, with no updateColor call. Index 0 for shape and alignment
        // matches what onClick stores for the line and top buttons.
        VideoSettings.color = getResources().getColor(R.color.visualizer_bar);
        VideoSettings.visualizerShape = VideoSettings.visualizerAlignment = 0;
        VideoSettings.gradientEnabled = false;

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch is the only control registered for checked-change events.
        if (buttonView == switch_visulizer) {

            // The on/off text and VideoSettings.visualizerEnabled always follow the switch state. No
            // callback is made here.
            if (switch_visulizer.isChecked()) {
                switch_visulizer.setText("ON");
                VideoSettings.visualizerEnabled = true;
            } else {
                switch_visulizer.setText("OFF");
                VideoSettings.visualizerEnabled = false;
            }


        }


    }

    @Override
    public void onClick(View v) {
        // Alignment indices are 0 top, 1 center and 2 bottom, and shape indices are 0 line and 1
        // circle. No listener method is called for these five buttons.
        if (v == rbtn_top) {
            VideoSettings.visualizerAlignment = 0;

        } else if (v == rbtn_center) {
            VideoSettings.visualizerAlignment = 1;


        } else if (v == rbtn_bottom) {
            VideoSettings.visualizerAlignment = 2;


        } else if (v == rbtn_line) {
            VideoSettings.visualizerShape = 0;

        } else if (v == rbtn_circle) {
            VideoSettings.visualizerShape = 1;

        } else if (v == chkbx_rainbow) {
            // By the time onClick runs, isChecked already reflects the new state, so
            // gradientEnabled mirrors the box.
            if (chkbx_rainbow.isChecked()) {
                VideoSettings.gradientEnabled = true;
            } else {
                VideoSettings.gradientEnabled = false;
            }
            // Called on both check and uncheck.
            visualiazerInerface.updateRainbow();
        }

    }

    /**
     * Intentionally empty, since every step is handled in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each branch stores the raw progress, unscaled, into one VideoSettings field, refreshes
        // its label and calls one update method. For example, the rotation bar at 45 stores 45 and
        // calls updateRotation.
        if (seekBar == maxheight) {
            VideoSettings.maxHeight = progress;
            visualiazerInerface.updateBarHeight();
            maxheighttext.setText("" + progress);


        } else if (seekBar == totalbar) {
            // The bar count is stored as freqBand and reported through updateFreqBank.
            VideoSettings.freqBand = progress;
            visualiazerInerface.updateFreqBank();
            totalbartext.setText("" + progress);

        } else if (seekBar == positionx) {
            // Position and size bars all share updateParameter.
            VideoSettings.visualizerX = progress;
            positionxtext.setText("" + progress);
            visualiazerInerface.updateParameter();


        } else if (seekBar == positiony) {
            VideoSettings.visualizerY = progress;
            positionytext.setText("" + progress);
            visualiazerInerface.updateParameter();

        } else if (seekBar == width) {
            // The width and height bars can go up to the full view size, set in setValues.
            VideoSettings.visualizerWidth = progress;
            widthtext.setText("" + progress);
            visualiazerInerface.updateParameter();


        } else if (seekBar == height) {
            VideoSettings.visualizerHeight = progress;
            heighttext.setText("" + progress);
            visualiazerInerface.updateParameter();


        } else if (seekBar == thickness) {
            // The thickness bar sets strokeWidth.
            VideoSettings.strokeWidth = progress;
            thicknesstext.setText("" + progress);
            visualiazerInerface.updateStrockWidth();


        } else if (seekBar == rotation) {
            VideoSettings.rotation = progress;
            rotationtext.setText("" + progress);
            visualiazerInerface.updateRotation();


        } else if (seekBar == radius) {
            VideoSettings.radius = progress;
            radiusText.setText("" + progress);
            visualiazerInerface.updateRadius();


        } else if (seekBar == angle) {
            VideoSettings.angle = progress;
            angleText.setText("" + progress);
            visualiazerInerface.updateAngle();


        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only the color int is used. The position and alpha arguments are ignored.
     */
    @Override
    public void onColorChangeListener(int position, int alpha, int color) {
        VideoSettings.color = color;
        visualiazerInerface.updateColor();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to its
        // container.
        View view = inflater.inflate(R.layout.fragment_create_video_menu_visulizer, container, false);
        this.view = view;
        // The host activity must implement VisualizerListener, or this cast throws. The callback
        // has to be set before setValues, because progress changes made there already call it.
        visualiazerInerface = ((VisualizerListener) getActivity());
        // Order matters. Controls must be found before listeners are set, and listeners must be
        // set before setValues, whose setProgress calls depend on them.
        findViewById();
        setOnClickListener();
        setValues();
        return view;
    }
}
