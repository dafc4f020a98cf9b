package com.fr.stable;

/**
 * Told when the working environment (report home) has been switched.
 */
public interface EnvChangedListener {

    /**
     * Takes no argument; a listener reads the new environment itself.
     */
    void envChanged();
}
