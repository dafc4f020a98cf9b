package com.fr.privilege.session;

import javax.servlet.http.HttpSession;

/**
 * The privilege information a signed-in user leaves in his session beside the sign-in attributes.
 */
public class PrivilegeInfoSessionMananger {

    /**
     * The hyperlink targets the user may open without a check (ReportletHyperlink).
     */
    public static final String NOCHECK_HYPERLINK_INFO = "fr_nocheck_hyperlinkinfo";

    /**
     * Only static members; the class is not meant to be instantiated.
     */
    private PrivilegeInfoSessionMananger() {
    }

    /**
     * Drops the user's privilege information from the session on sign-out.
     */
    public static void logout(HttpSession session) {
        // Sign-out may run without a session, and then there is nothing to drop.
        if (session == null) {
            return;
        }
        session.removeAttribute(NOCHECK_HYPERLINK_INFO);
    }
}
