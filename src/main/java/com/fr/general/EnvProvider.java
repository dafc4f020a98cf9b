package com.fr.general;

import com.fr.stable.file.XMLFileManagerProvider;

import java.io.InputStream;

/**
 * The environment the server runs in: its folder (report home) and the files in it.
 */
public interface EnvProvider {

    /**
     * The env folder that FileNode paths are relative to.
     */
    String getPath();

    String getAppName();

    /**
     * The env's log4j.properties, or null to use the bundled one.
     */
    InputStream readLogProperties() throws Exception;

    InputStream readBean(String fileName, String folderName) throws Exception;

    InputStream readResource(String fileName) throws Exception;

    boolean writeResource(XMLFileManagerProvider xmlFileManager) throws Exception;
}
