/*
 * Copies an input stream into a new, uniquely named file under an "attach" folder and returns a
 * handle that names the folder path and the file name. The root is the registered cache provider's
 * cache folder, or the JVM temp folder when no provider is registered.
 */
package com.fr.cache.factory;

import com.fr.cache.AttachmentFileBase;
import com.fr.cache.CacheProvider;
import com.fr.general.CommonIOUtils;
import com.fr.general.ManagerFactory;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stores attachment content as files in the "attach" folder of the server's cache folder (the
 * system temp folder before a cache is registered).
 */
public class AttachmentFileFactory {

    private static final String FOLDER = "attach";

    private AttachmentFileFactory() {
    }

    public static AttachmentFileBase createFile(InputStream in) {
        CacheProvider cache = ManagerFactory.getCacheProvider();
        File root = cache == null ? new File(System.getProperty("java.io.tmpdir")) : cache.getCacheDirectory();
        File folder = new File(root, FOLDER);
        try {
            StableUtils.mkdirs(folder);
            // createTempFile picks a name not yet used in the folder and creates the file empty,
            // so the copy below needs REPLACE_EXISTING to write over it.
            File file = File.createTempFile("attach_", ".tmp", folder);
            // The file is removed when the JVM exits normally.
            file.deleteOnExit();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new AttachmentFileBase(folder.getAbsolutePath(), file.getName());
        } catch (IOException e) {
            // Any IOException here is rethrown unchecked with the same message.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // The stream is closed whether or not the copy succeeded.
            CommonIOUtils.close(in);
        }
    }
}
