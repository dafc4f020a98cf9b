package com.fr.plugin.view;

/**
 * Read-only description of a plugin, as the plugin store or a plugin.xml gives it.
 */
public interface PluginView {

    String getID();

    String getName();

    /**
     * The plugin's own version, not the range of core versions from getEnvVersion.
     */
    String getVersion();

    /**
     * @return the range of core versions the plugin runs on, such as "8.0~9.0"
     */
    String getEnvVersion();

    String getRequiredJarTime();

    String getMd5Key();

    String getPrice();

    String getVendor();

    String getDescription();

    String getChangeNotes();

    String getMainPackage();

    boolean isActive();

    boolean isHidden();

    /**
     * @return whether the plugin was written for the version 8 core
     */
    boolean needCompat();

    boolean supportCurrentFRVersion();
}
