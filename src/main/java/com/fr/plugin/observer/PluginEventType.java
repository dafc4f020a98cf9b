/*
 * Points in a plugin's lifecycle at which listeners can be notified. The registration keys
 * listeners by these values, and each call to the trigger fires one of them. listenRunningChanged
 * subscribes a listener to both AfterRun and AfterStop.
 */
package com.fr.plugin.observer;

public enum PluginEventType {

    /**
     *   插件安装完毕，未启用前触发的事件。
     */
    AfterInstall,

    /**
     *   插件启用完毕后触发的事件。可以在这个事件里激活插件代码。
     */
    AfterRun,

    /**
     *   插件停用前触发的事件。可以在这个事件中逆初始化插件的运行时配置。可以在这个事件里反激活插件代码。
     */
    BeforeStop,

    /**
     *   插件停用完毕，未卸载前触发的事件。
     */
    AfterStop,

    /**
     *   插件禁用完毕后触发的事件。可以在这个事件里反激活插件代码。
     */
    AfterForbid,

    /**
     *   插件激活完毕后触发的事件。可以在这个事件里激活插件代码。
     */
    AfterActive,

    /**
     *   插件更新完毕后触发的事件，可以删除插件的旧配置。
     */

    AfterUpdate,

    /**
     *   插件卸载完毕后触发的事件。可以在这个事件中安装卸载完毕后的收尾工作例如删除额外配置文件。建议：如果插件的配置信息不需要保留，建议也在这个事件中删除。
     */
    AfterUnload,

    /**
     *   插件卸载前触发的事件。
     */
    BeforeUnInstall,

    /**
     *   插件卸载完毕后触发的事件。可以在这个事件中安装卸载完毕后的收尾工作例如删除额外配置文件。建议：如果插件的配置信息不需要保留，建议也在这个事件中删除。
     */
    AfterUninstall,


    /**
     *   插件服务实体初始化完毕后触发的事件。 专用于感知 插件中的injections
     */
    AfterInjectionsCreated,

    /**
     *   插件licenses读取完毕后触发
     */
    AfterLicenseRead,


}
