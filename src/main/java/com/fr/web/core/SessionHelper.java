package com.fr.web.core;

/**
 * Figures of a live report session.
 */
public class SessionHelper {

    private SessionHelper() {
    }

    /**
     * @return the number of cells of the session's report, 0 when the session is gone
     */
    public static long getCellCount(String sessionID) {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        // A null or unknown id gives 0 instead of throwing.
        return info == null ? 0 : info.getBECount();
    }
}
