package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The answer of a privilege filter to a request.
 */
public interface PrivilegeVote {

    /**
     * False means the request is refused. MP_ROLE_ERROR always returns false and answers 403.
     */
    boolean isPermitted();

    /**
     * Answers the request the way the vote asks (e.g. the no-privilege page).
     */
    void action(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
