package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;

/**
 * The per-request store a page is written with: it hands out ids for objects (images, reportlets)
 * the client fetches later.
 */
public interface Repository {

    /**
     * The request the page is currently being written for.
     */
    HttpServletRequest getHttpServletRequest();

    String getSessionID();

    /**
     * Keeps the object and returns the URL part the client uses to fetch it.
     *
     * @param obj  the object (an image, a template path)
     * @param type the kind of object, e.g. "image"
     */
    String checkoutObject(Object obj, String type);

    /**
     * Browser and device of the client making this request.
     */
    BrowserProvider getBrowser();

    Device getDevice();

    String getServletURL();
}
