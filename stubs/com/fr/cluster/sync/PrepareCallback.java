package com.fr.cluster.sync;

/**
 * STAND-IN (see Sync): called with the new settings object when a settings file changes.
 */
public interface PrepareCallback {

    void done(Object data);
}
