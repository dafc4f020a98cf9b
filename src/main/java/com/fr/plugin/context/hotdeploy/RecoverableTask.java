package com.fr.plugin.context.hotdeploy;

/**
 * A change made for a plugin that can be taken back when the plugin stops.
 */
public interface RecoverableTask {

    void execute();

    /**
     * Must take back what execute did. It runs when the plugin stops.
     */
    void undo();
}
