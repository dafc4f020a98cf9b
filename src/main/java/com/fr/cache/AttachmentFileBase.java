/*
 * Locates the attachment as the file fileName inside the folder reprosity, resolved anew on every
 * call. It reads the file whole or as a stream, or deletes it, and wraps I/O failures in
 * attachment exceptions.
 */
package com.fr.cache;

import com.fr.cache.exception.AttachmentDeleteException;
import com.fr.cache.exception.AttachmentGetException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;

/**
 * The stored content of an attachment: a file in a repository folder (made by
 * AttachmentFileFactory).
 */
public class AttachmentFileBase implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private final String reprosity;
    private final String fileName;

    public AttachmentFileBase(String reprosity, String fileName) {
        this.reprosity = reprosity;
        this.fileName = fileName;
    }

    public String getReprosity() {
        return reprosity;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getFile() throws AttachmentGetException {
        try {
            // Loads the whole file into memory, and a missing file fails here as an
            // AttachmentGetException.
            return Files.readAllBytes(toFile().toPath());
        } catch (IOException e) {
            throw new AttachmentGetException(e.getMessage(), e);
        }
    }

    public InputStream getInput() throws AttachmentGetException {
        try {
            // The caller owns the returned stream and must close it.
            return new FileInputStream(toFile());
        } catch (IOException e) {
            throw new AttachmentGetException(e.getMessage(), e);
        }
    }

    public void removeFile() throws AttachmentDeleteException {
        File file = toFile();
        // A file that is already gone is not an error. Only a failed delete of an existing file
        // throws, with its absolute path as the message.
        if (file.exists() && !file.delete()) {
            throw new AttachmentDeleteException(file.getAbsolutePath());
        }
    }

    private File toFile() {
        return new File(reprosity, fileName);
    }
}
