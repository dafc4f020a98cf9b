package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service with a single job: it reads what it needs from the request itself, without cmd or
 * sessionID.
 */
public abstract class NoSessionIDOPService implements Service {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String cmd, String sessionID) throws Exception {
        // Drops both cmd and sessionID; the request has to carry what the job needs.
        process(req, res);
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
