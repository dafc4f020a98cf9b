/*
 * Serves attachment bytes from AttachmentSource as a binary download through one shared instance.
 * The lookup and the 404 come first, then the headers, then the body, so nothing is written for an
 * unknown id.
 */
package com.fr.web.fun;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.web.Browser;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the bytes of an attachment held on this node; other cluster nodes fetch attachments
 * through it. An unknown id answers 404.
 */
public class DefaultAttachmentDownloader implements AttachmentDownloader {

    private static final DefaultAttachmentDownloader INSTANCE = new DefaultAttachmentDownloader();

    private DefaultAttachmentDownloader() {
    }

    public static DefaultAttachmentDownloader getInstance() {
        return INSTANCE;
    }

    @Override
    public void download(HttpServletRequest req, HttpServletResponse res, String id, String[] parts) throws Exception {
        Attachment attachment = AttachmentSource.getAttachment(id);
        // An id with no attachment and an attachment without bytes both end in the 404 below.
        byte[] bytes = attachment == null ? null : attachment.getBytes();
        if (bytes == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No attachment " + id);
            return;
        }
        res.setContentType("application/octet-stream");
        // Without a file name no Content-Disposition is sent, so the browser chooses the name.
        if (attachment.getFilename() != null) {
            // The file name is encoded to suit the browser the request comes from.
            String name = Browser.resolve(req).getEncodedFileName4Download(attachment.getFilename());
            res.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
        }
        // The length comes from the byte array, so the header matches the body exactly.
        res.setContentLength(bytes.length);
        OutputStream out = res.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return 0;
    }
}
