/*
 * Predicate that getContexts(PluginFilter) uses to keep only matching plugin contexts.
 */
package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;

/**
 * 过滤出指定插件的接口
 */
public interface PluginFilter {

    public boolean accept(PluginContext plugin);

}
