/*
 * Tests the file and stream helpers on a per-test temporary folder. The cases cover copying a
 * folder into another, moving files, zipping a tree and unpacking it, the single-entry zip form,
 * classpath resources, image XML round trips, and a failing read. On systems with /proc/self/fd,
 * the last test checks that unZipFilesGBK leaves no descriptor open on the zip. The write and read
 * helpers use UTF-8 both ways, so text with non-ASCII characters compares exactly.
 */
package com.fr.general;

import com.fr.stable.xml.XMLTools;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class IOUtilsTest {

    /**
     * A new folder for each test, so tests can reuse names such as src without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders first, so nested paths like sub/b.txt can be written
     * directly.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copyAndRename() throws Exception {
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "A");
        write(new File(src, "sub/b.txt"), "B");
        File dest = tmp.newFolder("dest");
        // The source folder itself is copied into dest, so its files land under dest/src rather
        // than directly in dest.
        IOUtils.copy(src, dest);
        assertEquals("A", read(new File(dest, "src/a.txt")));
        assertEquals("B", read(new File(dest, "src/sub/b.txt")));

        File target = new File(tmp.getRoot(), "moved/a.txt");
        // The target's parent folder moved does not exist yet; renameTo still succeeds, and the
        // source is gone afterwards.
        assertTrue(IOUtils.renameTo(new File(src, "a.txt"), target));
        assertFalse(new File(src, "a.txt").exists());
        assertEquals("A", read(target));
        // onto an existing file: copied over it, then the source is removed
        assertTrue(IOUtils.renameTo(new File(src, "sub/b.txt"), target));
        assertEquals("B", read(target));
        assertFalse(new File(src, "sub/b.txt").exists());
    }

    @Test
    public void zipAndUnzip() throws Exception {
        File dir = tmp.newFolder("tree");
        write(new File(dir, "top.txt"), "top");
        write(new File(dir, "x/y/deep.txt"), "deep \u4e2d");
        File zip = new File(tmp.getRoot(), "tree.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Entries are named relative to the zipped folder, so they unpack as top.txt and
        // x/y/deep.txt without the tree folder's own name.
        IOUtils.zip(out, dir);
        // Closing writes the zip's central directory, which unzip needs in order to read the file.
        out.close();

        File unzipped = tmp.newFolder("unzipped");
        IOUtils.unzip(zip, unzipped.getAbsolutePath());
        assertEquals("top", read(new File(unzipped, "top.txt")));
        assertEquals("deep \u4e2d", read(new File(unzipped, "x/y/deep.txt")));

        // the single-entry form used for templates
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // toZipOut opens one entry, so the caller can write straight to the stream, and toZipIn
        // reads that entry back.
        ZipOutputStream single = IOUtils.toZipOut(bytes);
        single.write("cpt".getBytes(StandardCharsets.UTF_8));
        single.close();
        ZipInputStream in = IOUtils.toZipIn(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("cpt", IOUtils.inputStream2String(in, "UTF-8"));
        // a zip of other entries is not taken
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        ZipOutputStream otherZip = new ZipOutputStream(other);
        IOUtils.zip(otherZip, dir);
        otherZip.close();
        // The result is null rather than an exception.
        assertNull(IOUtils.toZipIn(new ByteArrayInputStream(other.toByteArray())));
    }

    @Test
    public void readsResourcesFromTheClassPath() throws Exception {
        InputStream in = IOUtils.readResource("com/fr/general/locale/fr_en_US.properties");
        assertNotNull(in);
        in.close();
        // Both forms work, with or without a leading slash.
        String text = IOUtils.readResourceAsString("/com/fr/general/locale/fr_en_US.properties");
        assertTrue(text, text.contains("NS_exception_td=Data set error"));
        assertNull(IOUtils.readResource("com/fr/general/no/such/file.txt"));
        // A missing resource gives null as a stream but an empty string as text.
        assertEquals("", IOUtils.readResourceAsString("com/fr/general/no/such/file.txt"));
    }

    @Test
    public void imageWithSuffixKeepsItsFormatInXML() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, Color.RED.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // BMP is lossless, so the format name and the red pixel at 1,1 can both be compared
        // exactly after reading back.
        XMLTools.writeOutputStreamXML(new ImageWithSuffix(image, "bmp"), out);

        ImageWithSuffix read = new ImageWithSuffix();
        XMLTools.readInputStreamXML(read, new ByteArrayInputStream(out.toByteArray()));
        assertEquals("bmp", read.getFormat());
        assertEquals(3, read.getWidth(null));
        assertEquals(2, read.getHeight(null));
        assertEquals(Color.RED.getRGB(), ((BufferedImage) read.getImage()).getRGB(1, 1));
    }

    @Test
    public void singleFileIsZippedUnderItsName() throws Exception {
        File file = write(new File(tmp.getRoot(), "one.txt"), "1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        IOUtils.zip(out, file);
        // CommonIOUtils.zip writes into the same stream, and a file zipped by either helper gets
        // an entry named after the file alone, without its folder.
        CommonIOUtils.zip(out, write(new File(tmp.getRoot(), "two.txt"), "2"));
        out.close();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("one.txt", in.getNextEntry().getName());
        assertEquals("two.txt", in.getNextEntry().getName());
    }

    @Test
    public void failedCopyIsReported() throws Exception {
        InputStream failing = new InputStream() {
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        };
        try {
            // The stream's IOException reaches the caller with its message unchanged.
            IOUtils.copy(failing, "part.txt", tmp.getRoot());
            fail("the copy stopped half way");
        } catch (IOException expected) {
            assertEquals("read failed", expected.getMessage());
        }
    }

    @Test
    public void unZipFilesGBKReleasesTheZip() throws Exception {
        // Each entry in /proc/self/fd links to a file this process holds open; where that folder
        // is missing, the assumption skips the test.
        File fds = new File("/proc/self/fd");
        Assume.assumeTrue(fds.isDirectory());
        File zip = new File(tmp.getRoot(), "gbk.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("a.txt"));
        out.write('a');
        out.close();
        File dir = new File(tmp.getRoot(), "gbk");
        assertTrue(IOUtils.unZipFilesGBK(zip.getPath(), dir.getPath()));
        assertEquals("a", read(new File(dir, "a.txt")));
        // No open descriptor resolves to the zip, so unZipFilesGBK closed it before returning.
        for (File fd : fds.listFiles()) {
            assertFalse(zip.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }
}
