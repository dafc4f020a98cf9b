package com.fr.stable;

/**
 * Turns a class name read from a file into the name to load, e.g. after a package was renamed.
 */
public interface ClassNameParser {

    String parse(String className);
}
