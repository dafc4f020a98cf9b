/*
 * Base for EnvListener implementations: priority defaults to 0 and the sign-out and before-sign-in
 * hooks do nothing, leaving afterSignIn for subclasses to implement.
 */
package com.fr.general.env;

/**
 * 环境信息监听适配器
 */
public abstract class EnvListenerAdaptor implements EnvListener {
    private final int priority;

    public EnvListenerAdaptor() {
        priority = 0;
    }

    public EnvListenerAdaptor(int priority) {
        this.priority = priority;
    }

    public int priority() {
        return priority;
    }

    /**
     * 在登出之前
     */
    public void beforeSignOut() {

    }

    /**
     * 在登出之后
     */
    public void afterSignOut() {

    }

    /**
     * 在登录之前
     */
    public void beforeSignIn() {

    }
}
