package media.audio.waveform;

import java.util.ArrayList;
import java.util.List;

/**
 * A waveform kept as one peak value (the largest |sample|) per added block of samples.
 */
public class WaveformData {

    public final int samplesPerBlock;
    public final List<Integer> peaks = new ArrayList<>();

    public WaveformData(int samplesPerBlock) {
        this.samplesPerBlock = samplesPerBlock;
    }

    /** Adds the peak of one block; null adds a silent block. */
    public void addSamples(int[] samples) {
        int peak = 0;
        if (samples != null) {
            for (int sample : samples) {
                peak = Math.max(peak, Math.abs(sample));
            }
        }
        peaks.add(peak);
    }
}
