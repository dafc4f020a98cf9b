package com.fr.stable.web;

/**
 * What the server needs to know of the client browser.
 */
public interface BrowserProvider {

    /**
     * Each method answers a yes-or-no question about the client's browser.
     */
    boolean shouldSetContentTypeOnZipDownload();

    boolean shouldConsiderVML();

    boolean isLowIEVersion();
}
