package com.fr.plugin.manage;

/**
 * Gives the class loader the plugin engine is loaded from.
 */
public interface EngineClassLoaderFactory {

    /**
     * May fail with any exception, so callers must handle the engine not loading.
     */
    ClassLoader create() throws Exception;
}
