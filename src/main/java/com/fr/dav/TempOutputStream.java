/*
 * Sends every write to a temporary file in the target's folder and moves it over the target when
 * closed. Until then the target is not touched, and a flag makes close run only once.
 */
package com.fr.dav;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Writes a file through a temporary file beside it, which replaces the file on close: a write
 * that fails halfway leaves the old file as it was.
 */
public class TempOutputStream extends OutputStream {

    private final File target;
    private final File temp;
    private final OutputStream out;
    private boolean closed = false;

    public TempOutputStream(File target) throws IOException {
        this.target = target;
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Creating the temporary file in the target's own folder keeps the final move on one file
        // system; its name starts with the target's name and ends in .tmp.
        this.temp = File.createTempFile(target.getName(), ".tmp", dir);
        this.out = new FileOutputStream(temp);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // The flag is set before any work, so a second close does nothing even if the first one
        // failed.
        closed = true;
        try {
            out.close();
            // If closing the stream fails, the move is skipped and the target keeps its old
            // content.
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temporary file no longer exists, so this delete only
            // matters when a step above failed.
            temp.delete();
        }
    }
}
