/*
 * Static registry of started modules, keyed by class name. startModule builds a module by
 * reflection, notifies the optional listener before and after start, registers and starts it, then
 * adds its locale files to the current InterProvider. startFinish and stopModules walk every
 * registered module, and stopModules empties the registry afterwards.
 */
package com.fr.general;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.module.Module;
import com.fr.stable.module.ModuleListener;
import com.fr.stable.web.ModuleStopListener;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleContext {
    //开过的module
    private static Map<String, Module> startedModules =
        new ConcurrentHashMap<String, Module>();
    /**
     * At most one listener; registerModuleListener replaces any earlier one.
     */
    private static ModuleListener listener = null;

    /**
     * 判断Module是否启动
     *
     * @param moduleClassName Module的名字
     * @return 启动了则返回true,否则返回false
     */
    public static boolean isModuleStarted(String moduleClassName) {
        return startedModules.containsKey(moduleClassName);
    }

    /**
     * Start module by module class name. The class should implements
     * com.fr.stable.module.Module
     *
     * @param moduleClassName module class name
     */
    public static void startModule(String moduleClassName) {
        // A class name already registered is a no-op, so repeated calls build only one instance.
        if (isModuleStarted(moduleClassName)) {
            return;
        }
        try {
            // The class needs an accessible no-argument constructor. A class that is not a Module
            // throws ClassCastException, which is caught below.
            Module module = (Module) GeneralUtils.classForName(moduleClassName).
                newInstance();
            if(listener != null) {
                listener.onStartBefore(module.getClass().getName(),module.getRealInternationalName());
            }
            // Registered before start runs, so isModuleStarted already reports true during start.
            registerStartedModule(moduleClassName, module);
            module.start();
            if(listener != null) {
                listener.onStartAfter(module.getClass().getName(),module.getRealInternationalName());
            }
            //启动完毕再加载相关的语言环境文件，这块代码尽量独立出去。一个module一个module的去详细剖析.
            for(String file : module.getLocaleFile()){
                // Each locale file is added for the current environment locale through
                // loadLanguageFromPlugin.
                InterProviderFactory.getProvider().loadLanguageFromPlugin(file);
            }

            FRLoggerFactory.getLogger().info("Module " + moduleClassName + " is started.");

        } catch (InstantiationException e) {
            FRLoggerFactory.getLogger().error("Can't start the module: " + moduleClassName, e);

        } catch (IllegalAccessException e) {
            FRLoggerFactory.getLogger().error("Can't start the module: " + moduleClassName, e);

        } catch (ClassNotFoundException e) {
            // A missing class is logged at info level without a stack trace, unlike the other
            // failures.
            FRLoggerFactory.getLogger().info("Can't found the module: " + moduleClassName);
        } catch (ClassCastException e) {
            FRLoggerFactory.getLogger().error("Can't start the module: " + moduleClassName, e);
        }
    }

    /**
     * 已启动模块的迭代器
     *
     * @return 已启动模块类名的迭代器
     */
    public static Iterator<String> iteratorForStartedModule() {
        // ConcurrentHashMap iterators do not throw if modules are added while they are walked.
        return startedModules.keySet().iterator();
    }

    public static Module getModule(String moduleClassName) {
        return startedModules.get(moduleClassName);
    }

    public static void registerModuleListener(ModuleListener listener) {
        ModuleContext.listener = listener;
    }

    public static void clearModuleListener() {
        ModuleContext.listener = null;
    }

    /**
     * 注册启动的module
     *
     * @param moduleClassName Module的类名
     * @param module          启动的Module
     */
    public static void registerStartedModule(String moduleClassName, Module module) {
        startedModules.put(moduleClassName, module);
    }

    public static void startFinish() {
        Iterator<Map.Entry<String, Module>> it = startedModules.entrySet().iterator();
        for (; it.hasNext(); ) {
            Map.Entry<String, Module> entry = it.next();
            entry.getValue().startFinish();
        }
    }


    /**
     * stop all started module
     */
    public static void stopModules() {
        Iterator<Map.Entry<String, Module>> it = startedModules.entrySet().iterator();
        for (; it.hasNext(); ) {
            Map.Entry<String, Module> entry = it.next();
            entry.getValue().stop();
        }
        // Cleared only after every stop call, so the same class names can be started again later.
        startedModules.clear();
    }

    /**
     * 添加模块停止事件
     */
    public static void addModuleStopListener(ModuleStopListener listener) {
    }
}
