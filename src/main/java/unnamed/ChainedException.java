/*
 * Exception that passes a message and its causing Throwable to BaseException.
 */
package unnamed;

public class ChainedException extends BaseException {

    public ChainedException(final String required, final Throwable cause) {
        super(required, cause);
    }

}
