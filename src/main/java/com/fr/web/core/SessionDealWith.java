/*
 * Keeps one process-wide map from session id to session, shared by all callers through static
 * methods: registering adds an entry, closing moves it out to the history, and the lookups only
 * read it.
 */
package com.fr.web.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live report sessions, by session id. A closed session goes into the session history.
 */
public class SessionDealWith {

    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();

    private SessionDealWith() {
    }

    public static void registerSessionIDInfor(SessionIDInfor info) {
        // A second session with the same id replaces the first.
        SESSIONS.put(info.getSessionID(), info);
    }

    /**
     * Ends the session and records it in AllHistoryAndLiveSession.
     */
    public static void closeSession(String sessionID) {
        // The null check comes first because ConcurrentHashMap rejects null keys.
        SessionIDInfor info = sessionID == null ? null : SESSIONS.remove(sessionID);
        if (info != null) {
            // Only a session that was really removed is recorded, so closing an id twice records
            // it once.
            AllHistoryAndLiveSession.getInstance().addHistroySession(info);
        }
    }

    public static boolean hasSessionID(String sessionID) {
        return sessionID != null && SESSIONS.containsKey(sessionID);
    }

    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        return sessionID == null ? null : SESSIONS.get(sessionID);
    }

    public static List<SessionIDInfor> getAllSession() {
        // A copy, so callers can iterate while sessions come and go.
        return new ArrayList<SessionIDInfor>(SESSIONS.values());
    }
}
