/*
 * Declares everything the plugin mechanism exposes: environment listening, plugin context lookup,
 * resource and class access, the controller, task result creation, pretreatment, reload and
 * packing. PluginManager forwards each of its static calls to the registered implementation, or to
 * EmptyPluginBridge when none is registered.
 */
package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.manage.control.PluginController;
import com.fr.plugin.pack.PluginPretreatmentConfig;

import java.util.List;

/**
 * 作为插件机制的门面
 */
public interface PluginBridge {

    void registerEnvListener();

    List<PluginContext> getContexts();

    List<PluginContext> getContexts(PluginFilter filter);

    PluginContext getContext(String id);

    PluginContext getContext(ClassLoader loader);

    PluginContext getContext(PluginMarker marker);

    PluginResourcePool getResourcePool();

    PluginController getController();

    PluginTaskResultFactory getTaskResultFactory();

    boolean isLoadByPlugin(Class<?> clazz);

    void pretreatment(PluginPretreatmentConfig config) throws Exception;

    void functionRecorderDetected(PluginMarker plugin);

    void reload();

    void packingTimeProcessing(String dotClassFolderPath, String imgFolderPath, String pluginXMLPath) throws Exception;
}
