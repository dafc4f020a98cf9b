package com.fr.file;

/**
 * Told to reload when the cluster's settings change.
 */
public interface ClusterReinitListener {

    void reinit();
}
