package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides per request whether the user may see the template (saved as PVFILTER in privilege.xml).
 */
public interface PrivilegeFilter extends XMLable {

    /**
     * @return the vote for the request
     */
    PrivilegeVote filter(HttpServletRequest req) throws Exception;

    /**
     * Prepares the filter when the server takes it in.
     */
    void init4Server();

    /**
     * @return the kind of the filter
     */
    int getID();
}
