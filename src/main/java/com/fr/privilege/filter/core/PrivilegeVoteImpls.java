package com.fr.privilege.filter.core;

import com.fr.privilege.base.PrivilegeVote;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The core's own privilege votes.
 */
public enum PrivilegeVoteImpls implements PrivilegeVote {

    /**
     * The user's roles do not grant the template: answered 403.
     */
    MP_ROLE_ERROR {
        @Override
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // sendError commits the response, so nothing may be written to it afterwards.
            res.sendError(HttpServletResponse.SC_FORBIDDEN, "No privilege for the template.");
        }
    };

    @Override
    public boolean isPermitted() {
        // Shared by every constant. A permitting vote would need its own override.
        return false;
    }
}
