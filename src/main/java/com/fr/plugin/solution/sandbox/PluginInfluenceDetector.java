/*
 * Captures the classes on the call stack when created, and later finds the nearest class on it
 * that a plugin loaded, exposing that plugin's marker and context. Each query runs detect first.
 * The scan happens at most once and its result is cached behind a volatile flag, so later calls
 * only read it.
 */
package com.fr.plugin.solution.sandbox;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.manage.PluginManager;

public class PluginInfluenceDetector {


    private final Class<?>[] callStack;

    private PluginMarker directPluginCaller = null;

    private volatile boolean detectComplete = false;

    public static PluginInfluenceDetector create() {
        // A one-slot array lets the anonymous SecurityManager initializer hand the captured stack
        // back out.
        Class<?>[][] callStack = new Class<?>[1][];
        // SecurityManager exposes the classes of the current call stack
        new SecurityManager() {
            {
                callStack[0] = getClassContext();
            }
        };

        return new PluginInfluenceDetector(callStack[0]);
    }

    private PluginInfluenceDetector(Class<?>[] callStack) {
        // A missing stack becomes an empty one, so detection finds no plugin.
        if (callStack == null) {
            callStack = new Class<?>[0];
        }
        this.callStack = callStack;
    }

    public boolean hasPluginInfluence() {
        detect();
        return directPluginCaller != null;
    }


    private void detect() {
        if (!detectComplete) {
            // Double-checked: doDetect tests the flag again under the lock, so concurrent first
            // calls scan only once.
            synchronized (this) {
                doDetect();
            }
        }
    }

    private void doDetect() {
        if (detectComplete) {
            return;
        }

        // getClassContext puts the innermost caller first, so the first plugin-loaded class found
        // is the closest one. If that class's loader has no context, the marker stays null, which
        // reads as no influence.
        for (Class c : callStack) {
            if (PluginManager.isLoadByPlugin(c)) {
                directPluginCaller = getPluginByClass(c);
                break;
            }
        }

        detectComplete = true;
    }

    private PluginMarker getPluginByClass(Class<?> c) {
        PluginContext pluginContext = PluginManager.getContext(c.getClassLoader());
        if (pluginContext == null) {
            return null;
        }
        return pluginContext.getMarker();
    }

    public PluginMarker getDirectMarker() {
        detect();
        return directPluginCaller;
    }

    public PluginContext getDirectContext() {
        detect();
        if (directPluginCaller != null) {
            return PluginManager.getContext(directPluginCaller);
        }
        return null;
    }

}
