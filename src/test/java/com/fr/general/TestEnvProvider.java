/*
 * Lets the logger test run without a server install: the home folder is the env path, and nothing
 * is read or written outside it.
 */
package com.fr.general;

import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An env over a temporary folder: files are read from and written to &lt;folder&gt;/&lt;subfolder&gt;,
 * and logs go under it, as the local env does.
 */
class TestEnvProvider implements EnvProvider {

    private final File home;

    TestEnvProvider(File home) {
        this.home = home;
    }

    public String getPath() {
        return home.getAbsolutePath();
    }

    public String getAppName() {
        return "test";
    }

    public InputStream readLogProperties() {
        // Sets the log-home system property to the folder and returns no properties stream; the
        // logger test expects logs/server.log under that folder.
        System.setProperty(Log4jProperties.LOG_HOME, getPath());
        return null;
    }

    public InputStream readBean(String fileName, String folderName) throws Exception {
        // Opening a missing file throws FileNotFoundException, which reaches the caller.
        return new FileInputStream(new File(new File(home, folderName), fileName));
    }

    public InputStream readResource(String fileName) throws Exception {
        return readBean(fileName, "resources");
    }

    public boolean writeResource(XMLFileManagerProvider manager) throws Exception {
        File file = new File(new File(home, "resources"), manager.fileName());
        // Creates the resources folder on first write, so it does not have to exist beforehand.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            XMLTools.writeOutputStreamXML(manager, out);
        } finally {
            // Closed in finally so a failed write does not leave the file open; true is returned
            // only when the write finishes without throwing.
            out.close();
        }
        return true;
    }
}
