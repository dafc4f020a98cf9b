package com.fr.general;

/**
 * The log session and declare of the current thread.
 */
public class FRLogManager {

    /**
     * Thread-local: a thread sees only what it set itself, so work handed to another thread has to
     * carry them (see LogPackedException).
     */
    private static final ThreadLocal<LogDuration> SESSION = new ThreadLocal<LogDuration>();
    private static final ThreadLocal<LogDeclare> DECLARE = new ThreadLocal<LogDeclare>();

    private FRLogManager() {
    }

    public static void setSession(LogDuration session) {
        SESSION.set(session);
    }

    public static LogDuration getSession() {
        return SESSION.get();
    }

    public static void declare(LogDeclare declare) {
        DECLARE.set(declare);
    }

    public static LogDeclare getCurrentDeclare() {
        return DECLARE.get();
    }

    /**
     * The SQL run under the current declare has finished; the declare ends with it.
     */
    public static void declareSQLEnd(String sql) {
        // The sql is not used; only the declare ends, and the session stays.
        DECLARE.remove();
    }

    /**
     * Ends the thread's session and declare (the thread goes back to its pool).
     */
    public static void releaseSession() {
        // Both are removed so that a pooled thread does not carry them into its next task.
        SESSION.remove();
        DECLARE.remove();
    }
}
