/*
 * Wraps a lower-level failure so callers catch one checked type.
 */
package unnamed;

/**
 * Checked exception with a message and a cause.
 */
public class BaseException extends Exception {

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
