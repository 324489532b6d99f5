/*
 * Checked exception that carries only a message, passed to Exception's constructor.
 */
package video.encoder.error;

public class EncoderException extends Exception {

    public EncoderException(String message) {
        super(message);
    }
}
