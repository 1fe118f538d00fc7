/*
 * Unchecked exception that carries a message together with the throwable that caused it.
 */
package unnamed;

public final class PitchException extends RuntimeException {

    public PitchException(String message, Throwable cause) {
        super(message, cause);
    }

}
