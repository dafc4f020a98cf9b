package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles one command (the request's cmd) of a service.
 */
public interface RequestCMDReceiver {

    /**
     * Writes the whole answer to res; any failure is thrown to the caller.
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * @return the cmd this receiver answers
     */
    String getCMD();
}
