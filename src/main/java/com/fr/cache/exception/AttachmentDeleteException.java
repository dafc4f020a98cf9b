package com.fr.cache.exception;

/**
 * An attachment file could not be deleted.
 */
public class AttachmentDeleteException extends Exception {

    /**
     * Checked, so callers of a delete must handle or declare it.
     */
    public AttachmentDeleteException(String message) {
        super(message);
    }
}
