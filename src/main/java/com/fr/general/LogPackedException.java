package com.fr.general;

/**
 * Carries the declare and session current where a failure happened, so the error logged for it
 * later (perhaps on another thread) is recorded against them.
 */
public class LogPackedException extends RuntimeException {

    private final LogDeclare logDeclare;
    private final LogDuration logDuration;

    public LogPackedException(Throwable cause, LogDeclare logDeclare, LogDuration logDuration) {
        super(cause);
        this.logDeclare = logDeclare;
        this.logDuration = logDuration;
    }

    public LogDeclare getLogDeclare() {
        return logDeclare;
    }

    /**
     * Either may be null, as the FRLogManager getters give null when nothing was set on the
     * thread.
     */
    public LogDuration getLogDuaration() {
        return logDuration;
    }
}
