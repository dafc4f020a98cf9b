package com.fr.stable;

/**
 * An error of the formula interpreter itself (a call it cannot handle), not of the formula.
 */
public class InterpreterError extends RuntimeException {

    /**
     * Unchecked, so it passes through callers that declare only UtilEvalError.
     */
    public InterpreterError(String message) {
        super(message);
    }
}
