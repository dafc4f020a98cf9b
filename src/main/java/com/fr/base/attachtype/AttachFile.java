package com.fr.base.attachtype;

import java.io.File;

/**
 * A file sent as a mail attachment under a name of its own (e.g. a temporary export file named
 * after its report).
 */
public class AttachFile {

    private final File file;

    private final String attachmentName;

    public AttachFile(File file, String attachmentName) {
        this.file = file;
        this.attachmentName = attachmentName;
    }

    public File getFile() {
        return file;
    }

    /**
     * @return the name the attachment shows, the file's own name when none is given
     */
    public String getAttachmentName() {
        // When no name was given, the file must not be null, or this throws.
        return attachmentName == null ? file.getName() : attachmentName;
    }
}
