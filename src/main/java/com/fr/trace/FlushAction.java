/*
 * A callback with separate entry points for published and error messages.
 */
package com.fr.trace;

public interface FlushAction {
    void publish(String message);
    void error(String message);
}
