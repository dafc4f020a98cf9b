package com.fr.stable;

/**
 * A list-like value that is written to JSON as an array.
 */
public interface ArrayProvider {

    int length();

    Object elementAt(int index);
}
