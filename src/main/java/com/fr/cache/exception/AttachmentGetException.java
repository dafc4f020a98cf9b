package com.fr.cache.exception;

/**
 * The content of an attachment file could not be read.
 */
public class AttachmentGetException extends Exception {

    /**
     * Keeps the underlying read failure as the cause.
     */
    public AttachmentGetException(String message, Throwable cause) {
        super(message, cause);
    }
}
