package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes an attachment to the response (op=fr_attach&cmd=ah_download).
 */
public interface AttachmentDownloader extends Immutable {

    /**
     * @param id    the attachment id as requested
     * @param parts the id split on '.'
     */
    void download(HttpServletRequest req, HttpServletResponse res, String id, String[] parts) throws Exception;
}
