/*
 * Opens a wav file and walks its RIFF chunks, taking format, channel count, rate and sample width
 * from "fmt " and stopping at the start of "data". It then serves interleaved samples in blocks.
 * readFrames reads forward from the file position open left, lowers framesLeft from the data
 * chunk's frame count and closes the file when it reaches zero. Every multi-byte value is read
 * little-endian through read.
 */
package videomaker.app.base.core.utils.wav;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the samples of a RIFF/WAVE file: PCM of 8, 16, 24 or 32 bits, or 32-bit float. Samples come
 * back interleaved and as stored (a 16-bit sample 1000 reads 1000.0); 8-bit samples are centred on 0.
 */
public class WavReader implements Closeable {

    private final RandomAccessFile file;
    private final boolean isFloat;
    private final int numChannels;
    private final long sampleRate;
    private final int bytesPerSample;
    private final long numFrames;
    /**
     * Frames not yet read. readFrames caps each request by it, and it reaching 0 means end of
     * data.
     */
    private long framesLeft;

    private WavReader(RandomAccessFile file, boolean isFloat, int numChannels, long sampleRate, int bitsPerSample,
                      long numFrames) {
        this.file = file;
        this.isFloat = isFloat;
        this.numChannels = numChannels;
        this.sampleRate = sampleRate;
        // 24 bits gives 3 bytes, which picks the three-byte case in sample.
        this.bytesPerSample = bitsPerSample / 8;
        this.numFrames = numFrames;
        this.framesLeft = numFrames;
    }

    /** Reads the header and stops at the start of the "data" chunk, skipping other chunks. */
    public static WavReader open(File path) throws IOException, WavReaderException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        // A file shorter than 12 bytes can't hold the RIFF header; null falls into the same
        // exception as wrong ids.
        ByteBuffer riff = file.length() < 12 ? null : read(file, 12);
        if (riff == null || !chunkId(riff, 0).equals("RIFF") || !chunkId(riff, 8).equals("WAVE")) {
            file.close();
            throw new WavReaderException("Not a RIFF/WAVE file: " + path);
        }
        int format = 0;
        int channels = 0;
        long sampleRate = 0;
        int bits = 0;
        // Needs room for an 8-byte chunk header; reaching the end without a "data" chunk ends the
        // loop.
        while (file.getFilePointer() + 8 <= file.length()) {
            ByteBuffer header = read(file, 8);
            String id = chunkId(header, 0);
            // Masked so the 32-bit size reads as unsigned.
            long size = header.getInt(4) & 0xffffffffL;
            if (id.equals("fmt ")) {
                // Only the first 16 bytes of fmt are read; size is reduced by 16 so the seek below
                // skips any extension bytes.
                ByteBuffer fmt = read(file, 16);
                format = fmt.getShort(0) & 0xffff;
                channels = fmt.getShort(2) & 0xffff;
                sampleRate = fmt.getInt(4) & 0xffffffffL;
                bits = fmt.getShort(14) & 0xffff;
                size -= 16;
            } else if (id.equals("data")) {
                // Format 1 is PCM and 3 is float; a data chunk met before fmt leaves format 0 and
                // is refused here.
                boolean pcm = format == 1 && (bits == 8 || bits == 16 || bits == 24 || bits == 32);
                if (!pcm && !(format == 3 && bits == 32)) {
                    file.close();
                    throw new WavReaderException("Unsupported wav format " + format + " with " + bits + " bits");
                }
                // Frame count = data bytes / bytes per frame, e.g. 176400 bytes of 16-bit stereo
                // gives 44100 frames; the file pointer now sits on the first sample.
                return new WavReader(file, format == 3, channels, sampleRate, bits, size / (channels * bits / 8));
            }
            // Chunks are padded to an even size.
            file.seek(file.getFilePointer() + size + (size & 1));
        }
        file.close();
        throw new WavReaderException("No data chunk: " + path);
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public long getNumFrames() {
        return numFrames;
    }

    public int getNumChannels() {
        return numChannels;
    }

    /**
     * Reads up to numFrames frames into buffer, interleaved, and returns how many were read: 0 at
     * the end of the data. The file is closed once the last frame has been read.
     */
    public int readFrames(double[] buffer, int numFrames) throws IOException {
        // A request beyond the remaining frames shrinks to framesLeft; buffer must hold frames *
        // numChannels values.
        int frames = (int) Math.min(numFrames, framesLeft);
        if (frames == 0) {
            return 0;
        }
        // One read for the whole block: 1024 frames of 16-bit stereo is 4096 bytes.
        ByteBuffer data = read(file, frames * numChannels * bytesPerSample);
        for (int i = 0; i < frames * numChannels; i++) {
            buffer[i] = sample(data);
        }
        framesLeft -= frames;
        if (framesLeft == 0) {
            file.close();
        }
        return frames;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    private double sample(ByteBuffer data) {
        switch (bytesPerSample) {
            case 1:
                // 8-bit samples are stored unsigned: 0 becomes -128 and 255 becomes 127.
                return (data.get() & 0xff) - 128;
            case 2:
                return data.getShort();
            case 3:
                // The two low bytes are masked but the top byte keeps its sign, so bytes 00 00 80
                // give -8388608.
                return (data.get() & 0xff) | (data.get() & 0xff) << 8 | data.get() << 16;
            default:
                // 4-byte samples are floats for format 3, signed ints for 32-bit PCM.
                return isFloat ? data.getFloat() : data.getInt();
        }
    }

    private static ByteBuffer read(RandomAccessFile file, int length) throws IOException {
        byte[] bytes = new byte[length];
        // readFully throws EOFException if the file ends before length bytes.
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String chunkId(ByteBuffer buffer, int index) {
        // Reads 4 ASCII bytes at index in the backing array, which starts at the buffer's first
        // byte.
        return new String(buffer.array(), index, 4, StandardCharsets.US_ASCII);
    }
}
