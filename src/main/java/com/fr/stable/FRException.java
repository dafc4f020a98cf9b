package com.fr.stable;

/**
 * An error of the server that can be shown to the user, with an error code (0 when there is none).
 */
public class FRException extends Exception {

    /**
     * Set only by the message-and-code constructor; the others leave 0.
     */
    private int errorCode = 0;

    public FRException(String message) {
        super(message);
    }

    public FRException(String message, Throwable cause) {
        super(message, cause);
    }

    public FRException(Throwable cause) {
        super(cause);
    }

    public FRException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
