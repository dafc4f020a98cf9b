/*
 * Runs a unit of work that counts its attempts. Each execute counts the attempt and runs the
 * listeners' before hooks and an optional pause. It then runs the subclass's doExecute and reports
 * success to the listeners. isExpired compares the count with the limit (100 by default), and
 * registerListener chains so listeners can be added in one expression.
 */
package com.fr.stable;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Task {

    private AtomicInteger executeTimes = new AtomicInteger(0);
    private int maxExecuteTimes = 100;
    private List<ExecuteListener> listeners = new LinkedList<ExecuteListener>();
    private long sleepTime = 0;

    public Task() {
    }

    public Task(long sleepTime, int maxExecuteTimes) {
        this.maxExecuteTimes = maxExecuteTimes;
        this.sleepTime = sleepTime;
    }

    public Task(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    public boolean execute() throws Throwable {
        // Counted before doExecute runs, so a failed or throwing attempt still counts toward the
        // limit.
        executeTimes.incrementAndGet();
        before();
        boolean succeed = doExecute();
        if (succeed) {
            for (ExecuteListener listener : listeners) {
                listener.succeed(this);
            }
        }
        return succeed;
    }

    protected abstract boolean doExecute() throws Throwable;

    public void before() {
        try {
            for (ExecuteListener listener : listeners) {
                listener.before(this);
            }
            if (sleepTime > 0) {
                Thread.sleep(sleepTime);
            }
        } catch (Throwable t) {
            // A failing listener or an interrupted sleep becomes an unchecked exception, so
            // doExecute is skipped for that attempt.
            throw new RuntimeException(t);
        }
    }

    public boolean isExpired() {
        // With the default limit of 100, this turns true after the hundredth execute, and each
        // later call notifies the expire listeners again.
        boolean expire = executeTimes.get() >= maxExecuteTimes;
        if (expire) {
            for (ExecuteListener listener : listeners) {
                listener.expire(this);
            }
        }
        return expire;
    }

    public Task registerListener(ExecuteListener listener) {
        listeners.add(listener);
        return this;
    }


}
