/*
 * Deprecated lookup that turns a plugin ID into a Plugin wrapper by searching the contexts held by
 * PluginManager. A single eagerly created instance is shared through getLoader; getPluginById
 * delegates to the package-visible getContextByID and wraps any context it finds.
 */
package com.fr.plugin;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.StringUtils;

import java.util.List;

@Deprecated
public class PluginLoader {
    private static PluginLoader loader = new PluginLoader();

    private PluginLoader() {
    }

    public static synchronized PluginLoader getLoader() {
        return loader;
    }

    public Plugin getPluginById(String identifier) {
        PluginContext context = getContextByID(identifier);
        // An unknown or blank ID yields null rather than an exception.
        if (context != null) {
            return new Plugin(context);
        }
        return null;
    }

    static PluginContext getContextByID(final String identifier) {
        // Blank IDs return before PluginManager is queried at all.
        if (StringUtils.isBlank(identifier)) {
            return null;
        }
        List<PluginContext> matchContexts = PluginManager.getContexts(new PluginFilter() {
            @Override
            public boolean accept(PluginContext ctx) {
                return identifier.equals(ctx.getID());
            }
        });

        // 有多个匹配时取第一个
        if (matchContexts.size() >= 1) {
            return matchContexts.get(0);
        }
        return null;
    }

}
