/*
 * Gives a plugin's ID and name, besides its injection checks.
 */
package com.fr.plugin.context;

/**
 * 插件在软件生命周期内不变的信息.
 */
public interface PluginInformationProvider extends InjectionChecker {

    String getID();

    String getName();
}
