package media.storage.file.naming;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileNameUtilsTest {

    /** The downloaded song is named after the URL's last segment; its wav copy swaps the extension. */
    @Test
    public void namesTheSongAndItsWav() {
        assertEquals("track 1.mp3", FileNameUtils.getFileName("http://musicapi.example/songs/track 1.mp3?token=a/b"));
        assertEquals("track.1.wav", FileNameUtils.getWavFileName("/data/temp/track.1.mp3"));
        assertEquals("song.wav", FileNameUtils.getWavFileName("/data/temp/song"));
    }
}
