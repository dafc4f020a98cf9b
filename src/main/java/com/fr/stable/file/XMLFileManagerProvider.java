package com.fr.stable.file;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

import java.io.InputStream;

/**
 * A settings object kept as one XML file in the env's resources folder, read and written as a whole.
 */
public interface XMLFileManagerProvider extends XMLReadable, XMLWriter {

    /**
     * Name of the file under the env's resources folder, e.g. cluster.xml.
     */
    String fileName();

    /**
     * Reads the file through the env; false when it is missing or cannot be parsed.
     */
    boolean readXMLFile();

    /**
     * Takes the settings from the given XML stream (an import).
     */
    void readFromInputStream(InputStream input) throws Exception;

    /**
     * Tells the other cluster nodes that the settings changed.
     */
    void broadcastNodeChange();
}
