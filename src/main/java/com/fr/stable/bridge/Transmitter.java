package com.fr.stable.bridge;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Produces the text served for an aggregate of script files.
 */
public interface Transmitter {

    /**
     * @param files the class path resources of the aggregate
     * @return the text to send to the client
     */
    String transmit(HttpServletRequest req, HttpServletResponse res, String[] files) throws Exception;
}
