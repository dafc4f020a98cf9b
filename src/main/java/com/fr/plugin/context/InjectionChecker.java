package com.fr.plugin.context;

import com.fr.plugin.injectable.PluginModule;

/**
 * Says whether a plugin injects a given extension.
 */
public interface InjectionChecker {

    /**
     * @param extraKey the tag of an extension of the extra-core module
     */
    boolean contain(String extraKey);

    /**
     * Checks an extension tag inside the given module rather than extra-core.
     */
    boolean contain(PluginModule module, String extension);
}
