package com.fr.stable;

/**
 * Told when the working environment has been signed out of.
 */
public interface EnvSignOutListener {

    /**
     * Takes no argument; nothing about the environment left is passed.
     */
    void envExited();
}
