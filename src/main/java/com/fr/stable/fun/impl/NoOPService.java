package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that only hands its cmd on (to its command receivers); op and session play no part.
 */
public abstract class NoOPService implements Service {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String cmd, String sessionID) throws Exception {
        // Drops the sessionID; only the cmd decides the job.
        process(req, res, cmd);
    }

    /**
     * The cmd may be null when the request has none.
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception;
}
