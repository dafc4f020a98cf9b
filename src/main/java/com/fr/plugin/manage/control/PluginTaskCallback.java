package com.fr.plugin.manage.control;

/**
 * Told the result of a plugin task when it ends.
 */
public interface PluginTaskCallback {

    /**
     * Called when the task ends; result tells how it went.
     */
    void done(PluginTaskResult result);
}
