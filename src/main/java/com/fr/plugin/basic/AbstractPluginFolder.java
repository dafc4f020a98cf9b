package com.fr.plugin.basic;

/**
 * Base of the plugin folders an env hands to the plugin engine.
 */
public abstract class AbstractPluginFolder implements PluginFolder {
}
