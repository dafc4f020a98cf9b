package com.fr.plugin.manage.control;

/**
 * A task callback that is also told how far the task has gone.
 */
public interface ProgressCallback extends PluginTaskCallback {

    /**
     * @param proName what the task is doing
     * @param value   the part done, from 0 to 1
     */
    void updateProgress(String proName, double value);
}
