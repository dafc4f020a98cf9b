/*
 * Contract for components that can be started and later stopped.
 */
package com.fr.stable;

public interface Lifecycle {

    // 启动程序
    void start();

    // 关闭程序
    void stop();
}
