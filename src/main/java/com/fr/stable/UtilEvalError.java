package com.fr.stable;

/**
 * Thrown when a formula cannot be parsed or evaluated.
 */
public class UtilEvalError extends Exception {

    /**
     * Checked, unlike InterpreterError, so callers must handle a bad formula.
     */
    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
