package com.fr.plugin.manage.control;

import com.fr.plugin.basic.PluginFolder;
import com.fr.plugin.context.PluginMarker;

import java.io.File;
import java.io.InputStream;

/**
 * Plugin management operations. The asynchronous ones report progress and their outcome through
 * the callback they are given.
 */
public interface PluginController {

    /*******在线安装*******/

    /**
     * 安装插件。
     * @param pluginMarker
     * @param callback
     */
    void install(PluginMarker pluginMarker, ProgressCallback callback);

    /**
     * 更新插件。
     */
    void update(PluginMarker sourcePlugin, PluginMarker targetPlugin, ProgressCallback callback);

    /**
     * 下载插件。
     * @param marker
     * @param callback
     */
    void download(PluginMarker marker, ProgressCallback callback);


    /**
     * 安装插件 本地安装
     * @param pluginFile
     * @param callback
     */
    void install(File pluginFile, ProgressCallback callback);

    /**
     * 更新插件  本地更新
     * @param pluginFile
     * @param callback
     */
    void update(File pluginFile, ProgressCallback callback);


    /**
     * 卸载插件。
     * @param sourcePlugin
     * @param backup
     */
    void uninstall(PluginMarker sourcePlugin, boolean backup, PluginTaskCallback callback);

    /**
     * 禁用插件。
     */
    void forbid(PluginMarker sourcePlugin, PluginTaskCallback callback);

    /**
     * 启用插件。
     */
    void enable(PluginMarker sourcePlugin, PluginTaskCallback callback);

    /**
     * 加载插件
     */
    void customLoad(PluginFolder selectFolder, PluginTaskCallback callback);

    /**
     * 计算备份文件大小
     */
    long calculateBackupSize();

    /**
     * 备份插件
     */
    PluginTaskResult backup(File zip);

    /**
     * 恢复备份
     * @param zip 备份信息的zip
     */
    PluginTaskResult restoreBackup(File zip);

    /**
     * 上传授权
     * @param marker
     * @param fromStream
     * @param callback
     */
    void uploadLicense(PluginMarker marker, InputStream fromStream, PluginTaskCallback callback);
}
