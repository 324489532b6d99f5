/*
 * Tests WavReader on files built byte by byte: a valid 16-bit stereo file with an odd-sized extra
 * chunk, and a file without a RIFF header, which open must reject with WavReaderException. The
 * first test reads two frames at a time, checking that samples come back unscaled and interleaved
 * and that the count returned drops to 1 and then 0 at the end.
 */
package videomaker.app.base.core.utils.wav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WavReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 16-bit stereo wav with an odd-sized chunk before "data" reads back raw and interleaved. */
    @Test
    public void readsRawInterleavedFramesUntilTheEnd() throws Exception {
        short[] samples = {1000, -1000, 32767, -32768, 5, -5};
        // 12 bytes of RIFF header, 24 of fmt chunk (8 + 16), 12 of LIST chunk (8 + 3 + 1 pad
        // byte), 8 of data header, then 6 samples of 2 bytes each.
        ByteBuffer wav = ByteBuffer.allocate(12 + 24 + 12 + 8 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size field counts everything after its own first 8 bytes.
        wav.put(ascii("RIFF")).putInt(wav.capacity() - 8).put(ascii("WAVE"));
        // PCM format 1, 2 channels, 44100 Hz, a byte rate of 44100 × 4, and a block align of 4 (2
        // channels × 2 bytes) at 16 bits.
        wav.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100)
                .putInt(44100 * 4).putShort((short) 4).putShort((short) 16);
        // The chunk declares 3 bytes but 4 are written, because RIFF pads odd chunks to an even
        // length, so the reader must skip 4 bytes to reach "data".
        wav.put(ascii("LIST")).putInt(3).put(new byte[]{1, 2, 3, 0});
        wav.put(ascii("data")).putInt(samples.length * 2);
        for (short s : samples) {
            wav.putShort(s);
        }
        File file = folder.newFile("song.wav");
        Files.write(file.toPath(), wav.array());

        WavReader reader = WavReader.open(file);
        assertEquals(44100, reader.getSampleRate());
        assertEquals(2, reader.getNumChannels());
        // 12 data bytes divided by 4 bytes per frame gives 3 frames.
        assertEquals(3, reader.getNumFrames());
        // Room for 2 stereo frames of 2 samples each.
        double[] buffer = new double[4];
        assertEquals(2, reader.readFrames(buffer, 2));
        assertArrayEquals(new double[]{1000, -1000, 32767, -32768}, buffer, 0);
        assertEquals(1, reader.readFrames(buffer, 2));
        // Only one frame was left, so only buffer[0] and buffer[1] hold new values.
        assertArrayEquals(new double[]{5, -5}, new double[]{buffer[0], buffer[1]}, 0);
        assertEquals(0, reader.readFrames(buffer, 2));
    }

    @Test(expected = WavReaderException.class)
    public void rejectsAFileThatIsNotWav() throws Exception {
        File file = folder.newFile("song.wav");
        Files.write(file.toPath(), ascii("ID3 this is an mp3, not a wav"));
        WavReader.open(file);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
