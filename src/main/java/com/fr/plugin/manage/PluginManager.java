/*
 * Static entry point to the plugin engine: each call goes to the single registered PluginBridge,
 * or to an EmptyPluginBridge while none is bound. registerBridge keeps only the first non-null
 * bridge. registerEnvListener does its real work only after that, because before a bridge exists
 * it calls the empty bridge and leaves the registered flag false. hasStarted reports whether a
 * bridge has been bound.
 */
package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.control.PluginController;
import com.fr.plugin.pack.PluginPretreatmentConfig;

import java.util.List;

public abstract class PluginManager {
    /**
     * Volatile, so the unsynchronized delegating methods see a bridge set by registerBridge on
     * another thread; it changes once from null to non-null and never back.
     */
    private static volatile PluginBridge bridge = null;
    private static PluginBridge emptyBridge = new EmptyPluginBridge();
    /**
     * Guarded by the class lock, and set only after a real bridge has registered listeners and the
     * module agents were started.
     */
    private static boolean registered = false;

    /**
     * 绑定plugin系统桥梁
     */
    public static synchronized void registerBridge(PluginBridge bridge) {
        // Later registrations are ignored, so the first bridge stays bound for the life of the
        // class.
        if (PluginManager.bridge == null && bridge != null) {
            PluginManager.bridge = bridge;
        }
    }

    /**
     * 注册plugin相关监听器
     */
    public static synchronized void registerEnvListener() {
        if (registered) {
            return;
        }

        // Returning without setting registered lets a call made before registerBridge be repeated
        // later with effect.
        if (bridge == null) {
            emptyBridge.registerEnvListener();
            return;
        }

        bridge.registerEnvListener();
        // Agents are started once, after the real bridge is listening.
        startModuleAgents();
        registered = true;
    }

    /**
     * 加载各插件模块的代理实现类
     */
    private static void startModuleAgents() {
        PluginModule[] values = PluginModule.values();
        for (PluginModule value : values) {
            try {
                // Class.forName initialises each agent implementation class. Any failure,
                // including an absent class, is swallowed so that one module cannot stop the rest
                // from loading.
                Class.forName(value.getAgentImplementationClassName());
            } catch (Throwable ignored) {
                //do nothing
            }
        }

    }

    /**
     * 获取所有插件
     */
    public static List<PluginContext> getContexts() {
        if (bridge == null) {
            return emptyBridge.getContexts();
        } else {
            return bridge.getContexts();
        }
    }

    /**
     * 根据条件，筛选获取所有插件
     */
    public static List<PluginContext> getContexts(PluginFilter filter) {
        if (bridge == null) {
            return emptyBridge.getContexts(filter);
        } else {
            return bridge.getContexts(filter);
        }
    }

    /**
     * 获取指定id的插件
     */
    public static PluginContext getContext(String id) {
        if (bridge == null) {
            return emptyBridge.getContext(id);
        } else {
            return bridge.getContext(id);
        }
    }

    public static PluginContext getContext(PluginMarker marker) {
        if (bridge == null) {
            return emptyBridge.getContext(marker);
        } else {
            return bridge.getContext(marker);
        }
    }

    /**
     * 获取指定classLoader的插件
     */
    public static PluginContext getContext(ClassLoader loader) {
        if (bridge == null) {
            return emptyBridge.getContext(loader);
        } else {
            return bridge.getContext(loader);
        }
    }

    /**
     * 刷新插件环境
     */
    public static void reload() {
        if (bridge == null) {
            emptyBridge.reload();
        } else {
            bridge.reload();
        }
    }

    /**
     * 获取资源池
     */
    public static PluginResourcePool getResourcePool() {
        if (bridge == null) {
            return emptyBridge.getResourcePool();
        } else {
            return bridge.getResourcePool();
        }
    }

    /**
     * 获取插件控制器
     */
    public static PluginController getController() {
        if (bridge == null) {
            return emptyBridge.getController();
        } else {
            return bridge.getController();
        }
    }

    /**
     * 获取PluginTaskResultFactory
     */
    public static PluginTaskResultFactory getTaskResultFactory() {
        if (bridge == null) {
            return emptyBridge.getTaskResultFactory();
        } else {
            return bridge.getTaskResultFactory();
        }
    }

    /**
     * 预处理。为启用做准备。
     */
    public static void pretreatment(PluginPretreatmentConfig configs) throws Exception {
        if (bridge == null) {
            // Unlike the other methods, pretreatment has no empty fallback and throws
            // PluginEngineNotFoundException when no bridge is bound.
            throw new PluginEngineNotFoundException();
        } else {
            bridge.pretreatment(configs);
        }

    }

    /**
     * 指定的类是否被插件加载
     */
    public static boolean isLoadByPlugin(Class<?> clazz) {
        if (bridge == null) {
            return emptyBridge.isLoadByPlugin(clazz);
        } else {
            return bridge.isLoadByPlugin(clazz);
        }
    }

    public static void functionRecorderDetected(PluginMarker plugin) {
        if (bridge == null) {
            emptyBridge.functionRecorderDetected(plugin);
        } else {
            bridge.functionRecorderDetected(plugin);
        }
    }

    public static boolean hasStarted() {
        return bridge != null;
    }

    public static void packingTimeProcessing(String dotClassFolderPath, String imgFolderPath, String pluginXMLPath) throws Exception {
        if (bridge == null) {
            // Without a bridge this reaches EmptyPluginBridge, which throws a RuntimeException.
            emptyBridge.packingTimeProcessing(dotClassFolderPath, imgFolderPath, pluginXMLPath);
        } else {
            bridge.packingTimeProcessing(dotClassFolderPath, imgFolderPath, pluginXMLPath);
        }
    }


}
