/*
 * Base class for event listeners, each with a priority and a lifetime scope fixed at construction.
 * When either value is omitted or null, the constructors fall back to priority 0 and
 * EternityScope. Equality is by identity, so each instance is a separate registration even when
 * two instances share the same priority and scope.
 */
package com.fr.plugin.observer;

/**
 * 一个可实例化多次的事件监听器，想要监听什么事件就继承这个类，重写on方法即可。
 *
 */
public abstract class PluginEventListener {

    /**
     * Higher values are notified first, because PluginEventTrigger sorts listeners in descending
     * priority.
     */
    private final int priority;

    /**
     * Listeners with ServletContextScope are unregistered when the servlet stops; listeners with
     * other scopes stay until stopListen removes them.
     */
    private final PluginListenerScope scope;

    protected PluginEventListener() {
        this.priority = 0;
        this.scope = PluginListenerScope.EternityScope;
    }

    protected PluginEventListener(int priority) {
        this.priority = priority;
        this.scope = PluginListenerScope.EternityScope;
    }

    protected PluginEventListener(PluginListenerPriority priority) {
        if (priority == null) {
            this.priority = 0;
        } else {
            this.priority = priority.getInt();
        }
        this.scope = PluginListenerScope.EternityScope;
    }

    protected PluginEventListener(PluginListenerScope scope) {
        if (scope == null) {
            scope = PluginListenerScope.EternityScope;
        }

        this.priority = 0;
        this.scope = scope;
    }

    protected PluginEventListener(int priority, PluginListenerScope scope) {
        if (scope == null) {
            scope = PluginListenerScope.EternityScope;
        }

        this.priority = priority;
        this.scope = scope;
    }

    protected PluginEventListener(PluginListenerPriority priority, PluginListenerScope scope) {
        if (scope == null) {
            scope = PluginListenerScope.EternityScope;
        }

        if (priority == null) {
            this.priority = 0;
        } else {
            this.priority = priority.getInt();
        }

        this.scope = scope;
    }

    public abstract void on(PluginEvent event);

    final int getPriority() {
        return priority;
    }

    final PluginListenerScope getScope() {
        return scope;
    }

    /**
     * Final, so subclasses cannot make distinct instances collide as map keys in the registration.
     */
    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }
}
