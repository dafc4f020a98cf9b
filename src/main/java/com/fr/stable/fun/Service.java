package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A group of HTTP jobs reached by one op: {@code ReportServer?op=<actionOP()>&cmd=...}.
 * Registered by the modules (ReportDispatcher.registerGroupService) or by plugins ("WebService").
 */
public interface Service {

    /**
     * @return the op this service answers
     */
    String actionOP();

    /**
     * @param cmd       the request's cmd, may be null
     * @param sessionID the request's sessionID, may be null
     */
    void process(HttpServletRequest req, HttpServletResponse res, String cmd, String sessionID) throws Exception;
}
