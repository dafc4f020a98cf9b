package com.fr.stable;

/**
 * Told about the runs of a {@link Task}.
 */
public interface ExecuteListener {

    /**
     * Before each run, ahead of the task's pause.
     */
    void before(Task task);

    /**
     * After a run that succeeded.
     */
    void succeed(Task task);

    /**
     * When the task has used up its runs.
     */
    void expire(Task task);
}
