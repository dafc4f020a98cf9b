package com.fr.stable.module;

/**
 * Told around the start of each module.
 */
public interface ModuleListener {

    /**
     * @param className the module's class
     * @param name      the module's display name
     */
    void onStartBefore(String className, String name);

    /**
     * Told once the module has started, with the same names as before.
     */
    void onStartAfter(String className, String name);
}
