package com.fr.stable.file;

/**
 * A settings file that a cluster member does not write itself: its writeResource saves it where
 * the manager lives (on the main node when the manager is a proxy to it).
 */
public interface RemoteXMLFileManagerProvider extends XMLFileManagerProvider {

    /**
     * Callers must handle both a false result and a thrown exception.
     */
    boolean writeResource() throws Exception;
}
