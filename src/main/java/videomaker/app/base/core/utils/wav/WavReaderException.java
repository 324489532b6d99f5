package videomaker.app.base.core.utils.wav;

/**
 * Thrown for a file that is not a wav file WavReader can read.
 */
public class WavReaderException extends Exception {

    public WavReaderException(String message) {
        super(message);
    }
}
