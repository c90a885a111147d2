package unnamed;

/**
 * Application exception with an optional message.
 */
public final class AppException extends Exception {

    /**
     * Creates the exception with no message, so getMessage() returns null.
     */
    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }

}
