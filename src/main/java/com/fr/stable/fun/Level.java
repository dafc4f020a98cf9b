package com.fr.stable.fun;

/**
 * An extension that declares the plugin API level it was written against; the plugin loader
 * refuses it when the level is lower than the one its interface requires.
 */
public interface Level {

    /**
     * @return the API level this implementation was written for
     */
    int currentAPILevel();
}
