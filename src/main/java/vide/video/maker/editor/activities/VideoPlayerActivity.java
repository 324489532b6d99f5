/*
 * onCreate finds the views, wires the back button and starts playing the path from the "VideoPath"
 * extra, with a MediaController for play, pause and seek. Back just finishes the activity.
 */
package vide.video.maker.editor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import vide.video.maker.editor.R;

/**
 * Plays the video file named by the "VideoPath" extra, with the system's playback controls.
 */
public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private VideoView videoView;
    private TextView toolbar_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        findViewById();
        setOnClickListener();
        play();
    }

    private void findViewById() {
        videoView = findViewById(R.id.videoView);
        toolbar_back = findViewById(R.id.toolbar_back);
    }

    private void setOnClickListener() {
        toolbar_back.setOnClickListener(this);
    }

    private void play() {
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video places the controls over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The path must be set before start; playback begins once the video is prepared.
        videoView.setVideoPath(getIntent().getStringExtra("VideoPath"));
        videoView.start();
    }

    @Override
    public void onClick(View view) {
        if (view == toolbar_back) {
            finish();
        }
    }
}
