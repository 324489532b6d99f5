/*
 * Lets the user pick a music track, prepares it for the video, then plays it on the activity's
 * shared MediaPlayer while a range seek bar picks the segment to use. The select button opens
 * SelectMusicActivity, and a successful result goes to onlineDownload. A remote track is
 * downloaded first and handled when the download-complete broadcast arrives; a local one is
 * handled at once. WaveformLoadTask then converts the track to WAV if needed, stores per-frame
 * peak amplitudes and 0–255 levels in the static VideoSettings fields, and in onPostExecute
 * restarts the player, updates the labels and reports the range to the host. Handler runnables and
 * the seek-complete listener together loop playback over the selected range.
 */
package vide.video.maker.editor.fragments;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.innovattic.rangeseekbar.RangeSeekBar;

import vide.video.maker.editor.listeners.FragmentListener;
import vide.video.maker.editor.utils.VideoSettings;
import vide.video.maker.editor.utils.AppUtils;
import videomaker.app.base.core.utils.wav.WavReader;
import videomaker.app.base.core.utils.wav.WavReaderException;

import media.audio.waveform.WaveformData;
import media.storage.file.naming.FileNameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javazoom.jl.converter.Converter;
import javazoom.jl.decoder.JavaLayerException;

import vide.video.maker.editor.R;
import vide.video.maker.editor.activities.CreateVideoActivity;
import vide.video.maker.editor.activities.SelectMusicActivity;

import static android.app.Activity.RESULT_OK;

/**
 * State is shared with the host through VideoSettings static fields and
 * CreateVideoActivity.mediaPlayer, which this fragment also releases in onDestroy.
 */
public class CreatevideoMenuMusicFragment extends Fragment {
    public Handler handler;
    /**
     * Default selection length in milliseconds (30 s), used when a newly loaded track is at least
     * that long.
     */
    public int minrange;
    public View view;
    public String TAG;
    private Dialog mDialog;
    private FragmentListener musicInterface;
    public MediaPlayer mediaPlayer;
    public RangeSeekBar rangeSeekBar;
    public BroadcastReceiver onComplete;
    public ImageButton ib_createvideo_menu_music_close;
    public TextView tv_maxtime, tv_mintime, tv_selectedduration, tv_title;
    public LinearLayout ll_songdetails;
    /**
     * Filled by decodeAudioFrames from the WAV header and read in the same call to size the
     * per-frame blocks.
     */
    private long sampleRate;
    private int[] mLenByZoomLevel;
    private int[] mZoomFactorByZoomLevel;
    private int mNumZoomLevels;
    private int numChannels;
    private int numframes;
    /**
     * requiredframe is the number of waveform points wanted for the clip; totalaudioframe is the
     * clip's length in audio frames.
     */
    private long requiredframe, totalaudioframe;
    private float range, scaleFactor, minGain;
    public Button ib_createvideo_menu_music_selectsong;

    public CreatevideoMenuMusicFragment() {
        // A no-argument Handler binds to the looper of the thread that creates the fragment, so
        // the posted runnables run there.
        handler = new Handler();
        minrange = 30 * 1000;
        TAG = CreatevideoMenuMusicFragment.class.getSimpleName() + "--> ";
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // Runs on a download-complete broadcast and loads whatever musicPath now points
                // to.
                new WaveformLoadTask().execute();
            }
        };
        // Seeks to the track start; posted by updatetext after the default selection length so the
        // first pass returns to 0.
        stopPlayerTaskdefault = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(0);
            }
        };
        // Seeks back to the start of the selected range. Each seek then fires onSeekComplete,
        // which posts this again, so playback loops over the selection.
        stopPlayerTask = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(rangeSeekBar.getMinThumbValue());
            }
        };

    }

    /**
     * Runs from onCreateView after inflation; the listeners set up later depend on these views
     * being found.
     */
    private void findViewById() {
        ib_createvideo_menu_music_close = view.findViewById(R.id.ib_createvideo_menu_music_close);
        ib_createvideo_menu_music_selectsong = view.findViewById(R.id.ib_createvideo_menu_music_selectsong);
        tv_title = view.findViewById(R.id.tv_title);
        ll_songdetails = view.findViewById(R.id.ll_songdetails);
        // Song details stay hidden until updatetext has a processed track to show.
        ll_songdetails.setVisibility(View.GONE);
        rangeSeekBar = view.findViewById(R.id.rangeSeekBar);
        tv_selectedduration = view.findViewById(R.id.tv_selectedduration);
        tv_mintime = view.findViewById(R.id.tv_mintime);
        tv_maxtime = view.findViewById(R.id.tv_maxtime);
    }


    private void loadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(R.layout.layout_loading_dialog);
        // Not cancelable, so the user cannot dismiss it while the track is being processed;
        // onPostExecute closes it.
        builder.setCancelable(false);
        mDialog = builder.create();

    }

    private void onClickListener() {
        ib_createvideo_menu_music_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                musicInterface.hideFragmentinterface("1");

            }
        });

        ib_createvideo_menu_music_selectsong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                Intent intent = new Intent(getActivity(), SelectMusicActivity.class);
                // Request code 1 is the one onActivityResult checks. Playback is paused here and
                // resumed there if no song comes back.
                startActivityForResult(intent, 1);
            }
        });

        rangeSeekBar.setSeekBarChangeListener(new RangeSeekBar.SeekBarChangeListener() {
            @Override
            public void onStartedSeeking() {

            }

            @Override
            public void onStoppedSeeking() {

            }

            @Override
            public void onValueChanged(int minValue, int maxValue) {
                // Labels are read from the thumbs rather than the callback arguments, and the
                // duration label shows max minus min in milliseconds.
                tv_mintime.setText(AppUtils.formatDuration(String.valueOf(rangeSeekBar.getMinThumbValue())));
                tv_maxtime.setText(AppUtils.formatDuration(String.valueOf(rangeSeekBar.getMaxThumbValue())));
                tv_selectedduration.setText("Selected Duration : " + AppUtils.formatDuration(String.valueOf(rangeSeekBar.getMaxThumbValue() - rangeSeekBar.getMinThumbValue())));
                // Seeking to the new start also restarts the loop timer through the seek-complete
                // listener below.
                mediaPlayer.seekTo(rangeSeekBar.getMinThumbValue());
                musicInterface.updateseekbarvalue(rangeSeekBar.getMinThumbValue(), rangeSeekBar.getMaxThumbValue());
            }

        });
        // Must run after mediaPlayer is assigned in onCreateView. Example: thumbs at 5000 and
        // 35000 ms seek back to 5000 every 30000 ms.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                // Clears both pending runnables so only one return-to-start is scheduled per seek.
                handler.removeCallbacks(stopPlayerTask);
                handler.removeCallbacks(stopPlayerTaskdefault);
                handler.postDelayed(stopPlayerTask, rangeSeekBar.getMaxThumbValue() - rangeSeekBar.getMinThumbValue());

            }
        });
    }

    private void onlineDownload() {
        // Remote paths are downloaded into tempDir, and musicPath is switched to the local
        // file before the download finishes. Loading then waits for the download-complete
        // broadcast, while local paths load at once.
        if (VideoSettings.musicPath.contains("http")) {
            // The local file keeps the remote file's name inside tempDir.
            String fileonline = VideoSettings.tempDir + FileNameUtils.getFileName(VideoSettings.musicPath);
            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(VideoSettings.musicPath);
            Uri destinationUri = Uri.fromFile(new File(fileonline));
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setDestinationUri(destinationUri);
            // Completion is seen by the onComplete receiver registered in onCreateView, which then
            // starts WaveformLoadTask.
            manager.enqueue(request);
            VideoSettings.musicPath = fileonline;
        } else {
            new WaveformLoadTask().execute();

        }
    }

    /**
     * stop then reset returns the player to its idle state, where MediaPlayer accepts a new
     * setDataSource.
     */
    private void stopPlaying(MediaPlayer mp) {
        if (null != mp) {
            mp.stop();
            mp.reset();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The dialog stays up through download and decoding until onPostExecute cancels it.
            mDialog.show();
            TextView tv = mDialog.findViewById(R.id.tv_myText);
            tv.setText("Processing Audio...");
            onlineDownload();
        } else {
            // Cancelled or other results resume the playback paused when the picker opened.
            if (mediaPlayer != null) {

                mediaPlayer.start();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement FragmentListener. Otherwise attaching fails with
            // ClassCastException.
            musicInterface = (FragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_createvideo_menu_music, container, false);
        findViewById();
        // Must be assigned before onClickListener, which installs a listener on this player.
        this.mediaPlayer = CreateVideoActivity.mediaPlayer;
        onClickListener();
        loadDialog();
        // Paired with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing pending seeks first keeps them from running against the player released just
        // below.
        handler.removeCallbacks(stopPlayerTask);
        handler.removeCallbacks(stopPlayerTaskdefault);
        if (mediaPlayer != null) {

            mediaPlayer.release();
        }
        getActivity().unregisterReceiver(onComplete);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception is swallowed, so pausing with no track loaded or a null player does
        // nothing.
        try {
            mediaPlayer.pause();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mediaPlayer.start();
        } catch (Exception e) {

        }
    }

    /**
     * Relies on mediaPlayer having been prepared with the processed track, since every value here
     * comes from its duration.
     */
    public void updatetext() {
        if (VideoSettings.processedAudioPath == "") {

            tv_title.setText("");
            ll_songdetails.setVisibility(View.GONE);
        } else {
            File file1 = new File(VideoSettings.processedAudioPath);
            tv_title.setText(file1.getName());
            tv_mintime.setText("00:00");
            tv_maxtime.setText(AppUtils.formatDuration(String.valueOf(mediaPlayer.getDuration())));
            // Tracks over 10 s require the selection to span at least 10 s; shorter tracks allow
            // any span.
            if (mediaPlayer.getDuration() > 10 * 1000)
                rangeSeekBar.setMinRange(10 * 1000);
            else
                rangeSeekBar.setMinRange(0);
            rangeSeekBar.setMax(mediaPlayer.getDuration());
            rangeSeekBar.setMinThumbValue(0);
            // Example: a 20 s track selects 0–20000 ms; a 90 s track selects 0–30000 ms, and the
            // seek back to 0 is posted after that span.
            if (mediaPlayer.getDuration() < minrange) {
                tv_selectedduration.setText("Selected Duration : " + AppUtils.formatDuration(String.valueOf(mediaPlayer.getDuration())));
                rangeSeekBar.setMaxThumbValue(mediaPlayer.getDuration());
                handler.postDelayed(stopPlayerTaskdefault, mediaPlayer.getDuration());

            } else {
                tv_selectedduration.setText("Selected Duration : " + AppUtils.formatDuration(String.valueOf(minrange)));
                rangeSeekBar.setMaxThumbValue(minrange);
                handler.postDelayed(stopPlayerTaskdefault, minrange);
            }
            ll_songdetails.setVisibility(View.VISIBLE);
            tv_title.setSelected(true);
        }
    }

    public Runnable stopPlayerTaskdefault;
    public Runnable stopPlayerTask;

    /**
     * Runs file work in doInBackground and view, dialog and player updates in onPostExecute on the
     * main thread; the result is the string "true" or "false".
     */
    public class WaveformLoadTask extends AsyncTask<String, String, String> {
        public WaveformLoadTask() {
        }

        @Override
        public String doInBackground(String... strings) {
            // The JLayer Converter decodes MPEG audio and writes it as a WAV file.
            Converter converter = new Converter();
            try {

                // A lowercased path containing ".wav" anywhere is read directly. Anything else
                // goes through the converter to a WAV file in tempDir.
                if (VideoSettings.musicPath.toLowerCase().contains(".wav")) {

                    VideoSettings.processedAudioPath = VideoSettings.musicPath;
                    decodeAudioFrames();
                    computeWaveformHeights();

                } else {
                    // Non-WAV audio is converted to a WAV file first
                    VideoSettings.processedAudioPath = VideoSettings.tempDir + FileNameUtils.getWavFileName(VideoSettings.musicPath);
                    converter.convert(VideoSettings.musicPath, VideoSettings.processedAudioPath);
                    decodeAudioFrames();
                    computeWaveformHeights();

                }

                // Read errors from decodeAudioFrames arrive as RuntimeException and also give
                // "false".
                return "true";
            } catch (JavaLayerException | RuntimeException e) {
                e.printStackTrace();
                return "false";
            }

        }

        // Averages the value at the index with its direct neighbours
        public float smoothAmplitude(int i, int count, Object[] arr) {
            // Indexes past the end are clamped to the last element. Example: values 3, 6, 9 at
            // index 1 give 1 + 2 + 3 = 6; at index 0, values 4 and 8 give 2 + 4 = 6.
            int index = Math.min(i, count - 1);
            if (count < 2) {
                // With a single value there are no neighbours, so it is returned unchanged.
                return (Integer) arr[index];
            }
            float y;
            if (index == 0) {
                y = (Integer) arr[0] / 2.0f;
                return (y + ((Integer) arr[1] / 2.0f));
            } else if (index == count - 1) {
                y = (Integer) arr[count - 2] / 2.0f;
                return (y + ((Integer) arr[count - 1] / 2.0f));
            } else {
                float v1 = (Integer) arr[index - 1] / 3.0f;
                float v2 = (Integer) arr[index] / 3.0f;
                return (v1 + v2) + ((Integer) arr[index + 1] / 3.0f);
            }
        }

        /**
         * Two passes over the smoothed amplitudes: the first finds the peak, the second scales
         * each value into 0–255 and stores it in VideoSettings.beatLevels.
         */
        public final void computeWaveformHeights() {
            // Starting at 1.0 means a peak of 1 or less leaves scaleFactor at 1.
            float maxAmplitude = 1.0f;
            int count = (int) (requiredframe);

            for (int i = 0; i < count; i++) {
                float amplitude = smoothAmplitude(i, count, VideoSettings.frameAmplitudes.toArray());

                if (amplitude > maxAmplitude) {
                    maxAmplitude = amplitude;
                }
            }

            scaleFactor = 1.0f;
            // Only louder clips are scaled down. Example: a peak of 1020 gives scaleFactor 0.25,
            // so an amplitude of 600 becomes 150.
            if (maxAmplitude > 255.0) {
                scaleFactor = 255 / maxAmplitude;
            }

            int[] histogram = new int[256];
            maxAmplitude = 0;
            ArrayList<Integer> heights = new ArrayList<Integer>();
            // beatLevels is replaced by a new list on each load, then filled in the loop below.
            VideoSettings.beatLevels = heights;
            for (int i = 0; i < count; i++) {
                float amplitude = smoothAmplitude(i, count, VideoSettings.frameAmplitudes.toArray());
                // The cast truncates toward zero, and the clamp keeps each level inside 0–255
                // before it indexes the 256-slot histogram.
                int h = (int) (amplitude * scaleFactor);
                if (h < 0) {
                    h = 0;
                } else if (h > 255) {
                    h = 255;
                }
                if (h > maxAmplitude) {
                    maxAmplitude = h;
                }
                histogram[h] = histogram[h] + 1;
                VideoSettings.beatLevels.add(h);
            }


        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            mDialog.cancel();
            // Matches the "false" literal returned from doInBackground on failure.
            if (s == "false") {
                Toast.makeText(getContext(), "Audio processing failed, Plese select diffrent audio.", Toast.LENGTH_LONG).show();
            } else {
                File videoFile = new File(VideoSettings.processedAudioPath);
                Uri uriid = Uri.fromFile(videoFile);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uriid.toString()).toLowerCase());
                try {
                    // Resets the shared player so it can take the new file; the new track then
                    // loops in full until the range loop takes over.
                    stopPlaying(mediaPlayer);

                    mediaPlayer.setDataSource(VideoSettings.processedAudioPath);
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();

                } catch (Exception e) {
                    // A file the player cannot open fails like one that cannot be decoded.
                    Toast.makeText(getContext(), "Audio processing failed, Plese select diffrent audio.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Must follow prepare so the duration read in updatetext belongs to the new track.
                updatetext();
                musicInterface.updateseekbarvalue(rangeSeekBar.getMinThumbValue(), rangeSeekBar.getMaxThumbValue());
            }

        }

        public final void decodeAudioFrames() {
            // try-with-resources closes the reader even when a read throws.
            try (WavReader audioFileReader = WavReader.open(new File(VideoSettings.processedAudioPath))) {
                sampleRate = audioFileReader.getSampleRate();
                totalaudioframe = audioFileReader.getNumFrames();
                numChannels = audioFileReader.getNumChannels();
                // The number of audio frames per waveform point. For example, 44100 Hz with
                // frameRate of 30 gives 1470 frames per block.
                numframes = (int) (sampleRate / VideoSettings.frameRate);

                // The clip length in seconds times frameRate. For example, 441000 frames at
                // 44100 Hz is 10 s, and at 30 per second that gives 300 points.
                requiredframe = (long) (((double) totalaudioframe / (double) sampleRate) * VideoSettings.frameRate);
                // Holds one block of numframes frames for every channel.
                double[] buffer = new double[numframes * numChannels];
                // Both lists are replaced on each load, so data from an earlier track does not
                // remain.
                VideoSettings.frameAmplitudes = new ArrayList<>();
                VideoSettings.visualizerFrames = new ArrayList<>();

                WaveformData testWaveForm = new WaveformData(numframes);

                int totalFramesRead = 0;
                // Reads one block per waveform frame, keeping the peak sample of each block
                while (totalFramesRead <= requiredframe) {
                    int frameread = audioFileReader.readFrames(buffer, numframes);

                    if (0 == frameread) {
                        break;
                    }
                    // A short last block must not keep the previous block's samples past its end.
                    Arrays.fill(buffer, frameread * numChannels, buffer.length, 0);
                    // Starting at -1 means a block whose samples are all zero records 0, and one
                    // whose samples are all negative records -1, because the int cast truncates
                    // toward zero.
                    int maxVal = -1;
                    for (int j = 0; j < numframes * numChannels; j++) {
                        double d = buffer[j];
                        if (maxVal < (int) d)
                            maxVal = (int) d;
                    }
                    VideoSettings.frameAmplitudes.add(maxVal);
                    double[] bookKeepingBuffer = new double[]{};
                    // Stereo feeds only the left channel to the waveform, mono feeds the whole
                    // block, and any other channel count adds null.
                    if (numChannels == 2) {
                        bookKeepingBuffer = AppUtils.splitStereo(buffer).left;
                        int[] y = AppUtils.toIntArray(bookKeepingBuffer);

                        testWaveForm.addSamples(y);
                    } else if (numChannels == 1) {
                        int[] y = AppUtils.toIntArray(buffer);
                        testWaveForm.addSamples(y);
                    } else {
                        testWaveForm.addSamples(null);
                    }

                    // One visualizer entry is added per block, built from the full multi-channel
                    // buffer.
                    VideoSettings.visualizerFrames.add(AppUtils.createFrameData(buffer));
                    totalFramesRead++;
                }

            } catch (WavReaderException | IOException e) {
                // A file that cannot be read fails the task, which then shows the toast.
                throw new RuntimeException(e);
            }

        }


    }
}
