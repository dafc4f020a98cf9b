package com.fr.stable.script;

/**
 * Turns formula results into the values a module shows; a module gives its own through
 * Module.valueConverter().
 */
public interface ValueConverter {

    /**
     * Leaves every value as it is.
     */
    ValueConverter DEFAULT = new ValueConverter() {
    };
}
