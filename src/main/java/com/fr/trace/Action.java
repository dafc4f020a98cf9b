/*
 * A callback that receives one text message at a time.
 */
package com.fr.trace;

public interface Action {
    void post(String message);
}
