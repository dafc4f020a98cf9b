package com.fr.plugin.context.hotdeploy;

/**
 * 热部署工具: 插件运行期间做的改动在插件停用时可以撤销, 撤销不了的改动就需要重启服务器.
 */
public interface HotDeployToolKit {

    /**
     * Runs the task now and keeps it, so that its undo runs when the plugin stops.
     */
    void executeRecoverable(RecoverableTask task);
}
