package com.fr.general.env;

/**
 * 环境信息监听
 */
public interface EnvListener {

    /**
     * 执行优先级。值越大，越优先执行
     * @return 优先级
     */
    int priority();

    /**
     * 在登出之前
     */
    void beforeSignOut();

    /**
     * 在登出之后
     */
    void afterSignOut();

    /**
     * 在登录之前
     */
    void beforeSignIn();

    /**
     * 在登录之后
     */
    void afterSignIn();
}
