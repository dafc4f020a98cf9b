/*
 * Finds the plugin context of whatever class called currentContext by reading the call stack and
 * looking up that class's loader in PluginManager.
 */
package com.fr.plugin.context;

import com.fr.plugin.manage.PluginManager;

/**
 * 获取当前代码所在的插件上下文
 */
public abstract class PluginContexts {
    /**
     * 获取当前代码所在的插件上下文
     */
    public static PluginContext currentContext() {
        final Class<?>[] currentCaller = new Class<?>[1];
        // getClassContext is protected, so it is reached from an instance initializer of a
        // throwaway anonymous subclass.
        new SecurityManager() {
            {
                Class<?>[] classes = getClassContext();
                // 0 匿名SecurityManager类
                // 1 在context当前所在的类
                // 2 caller所在类
                if (classes.length >= 3) {
                    currentCaller[0] = classes[2];
                }
            }
        };
        PluginContext context = null;
        // If the stack has fewer than three frames, no caller is found and the method returns
        // null.
        if (currentCaller[0] != null) {
            //通过调用方的classLoader获取上下文
            ClassLoader loader = currentCaller[0].getClassLoader();
            context = PluginManager.getContext(loader);
        }

        return context;
    }
}
