/*
 * Exercises the plugin archive helpers on one small zip built in the temporary folder. The zip is
 * unzipped into a destination folder, then one entry is added and another removed through a single
 * zip4j handle. Finally the extracted plugin.xml has its active flags rewritten. After each step
 * the test reads the archive or file again to check that the change reached disk.
 */
package com.fr.plugin.basic;

import net.lingala.zip4j.core.ZipFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PluginBaseUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * There are two <active> tags, one nested under <extra>, so the test can show that writeActive
     * rewrites each occurrence and not only the first.
     */
    private static final String XML = "<plugin><id>com.test.demo</id><active>yes</active>"
            + "<extra><active>yes</active></extra></plugin>";

    /**
     * Builds a zip with plugin.xml at the root and lib/a.txt in a subfolder. Closing the stream
     * finishes the archive so that zip4j can read it.
     */
    private File zip() throws Exception {
        File zip = temp.newFile("plugin.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("plugin.xml"));
        out.write(XML.getBytes(StandardCharsets.UTF_8));
        out.putNextEntry(new ZipEntry("lib/a.txt"));
        out.write("a".getBytes(StandardCharsets.UTF_8));
        out.close();
        return zip;
    }

    @Test
    public void unzipEditJarAndWriteActive() throws Exception {
        File zip = zip();
        File dest = temp.newFolder("dest");
        // Unzipping must create the lib folder for the nested entry to end up as a file.
        PluginBaseUtils.unzip(zip, dest.getAbsolutePath());
        File xml = new File(dest, "plugin.xml");
        assertTrue(new File(dest, "lib/a.txt").isFile());

        File added = temp.newFile("new.txt");
        Files.write(added.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        // The same ZipFile handle is used for the add and then the remove. The assertions open new
        // handles so that they read what is on disk.
        ZipFile zipFile = new ZipFile(zip);
        // "res/" is the folder inside the archive, so the entry is checked as res/new.txt.
        PluginBaseUtils.addToJar(zipFile, "res/", added);
        assertEquals("new", new String(PluginBaseUtils.getBytes(new ZipFile(zip), "res/new.txt"), StandardCharsets.UTF_8));

        PluginBaseUtils.removeFromJar(zipFile, zipFile.getFileHeader("lib/a.txt"));
        assertNull(new ZipFile(zip).getFileHeader("lib/a.txt"));

        // writeActive(false) must turn both yes values into no and leave the id element as it was.
        PluginBaseUtils.writeActive(false, xml);
        String written = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("<active>no</active><extra><active>no</active>"));
        assertFalse(written.contains("yes"));
        assertTrue(written.contains("<id>com.test.demo</id>"));
        // the file is not left open
        File[] openFiles = new File("/proc/self/fd").listFiles();
        for (int i = 0; openFiles != null && i < openFiles.length; i++) {
            // Canonical paths resolve the descriptor links, so a match would mean plugin.xml is
            // still held open.
            assertFalse(xml.getCanonicalPath().equals(openFiles[i].getCanonicalPath()));
        }
    }
}
