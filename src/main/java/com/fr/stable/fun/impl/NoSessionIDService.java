package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service whose jobs do not belong to a report session: it gets the cmd, not the sessionID.
 */
public abstract class NoSessionIDService implements Service {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String cmd, String sessionID) throws Exception {
        // Drops the sessionID; the cmd is passed on and may be null.
        process(req, res, cmd);
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception;
}
