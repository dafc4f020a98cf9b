package com.fr.plugin.manage.control;

/**
 * What a plugin task does.
 */
public enum PluginControlType {
    Install,
    /**
     * Only Update gives PluginTask a target marker.
     */
    Update,
    Uninstall
}
