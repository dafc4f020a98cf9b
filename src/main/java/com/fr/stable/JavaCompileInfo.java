package com.fr.stable;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of compiling a Java source: the compiler's error messages, none when it compiled.
 */
public class JavaCompileInfo {

    private final List<String> errors = new ArrayList<String>();

    public void addError(String message) {
        errors.add(message);
    }

    /**
     * True exactly when no error was added, including before any compile.
     */
    public boolean isCompileSuccess() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }
}
