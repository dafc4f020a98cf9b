/*
 * Starts the plugin engine once by loading the bridge class. It first tries a factory that
 * supplies a custom class loader, and if any step of that throws, it loads the bridge through the
 * default loader. A state flag under the class lock makes repeated or concurrent calls return at
 * once.
 */
package com.fr.plugin.manage;

public abstract class PluginStartup {
    private static final String START_LOADER_FACTORY_NAME = "com.fr.plugin.bridge.Start";

    private static final int STATE_NONE = 0;
    private static final int STATE_STARTING = 1;
    private static final int STATE_STATED = 2;

    private static int state = STATE_NONE;

    //初始化插件引擎，主入口
    public static synchronized void start() {
        // Even a failed start ends in STATE_STATED, so start never runs twice.
        if (state != STATE_NONE) {
            return;
        }

        state = STATE_STARTING;

        try {
            //如果加密桥梁初始化成功，则只初始化加密桥梁，否则反射初始化普通桥梁。
            initEncryptedBridge();
        } catch (Throwable e) {
            try {
                Class.forName("com.fr.plugin.bridge.FinePluginBridge");
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
        state = STATE_STATED;
    }

    private static void initEncryptedBridge() throws Exception {
        Class loadClz = Class.forName(START_LOADER_FACTORY_NAME);
        EngineClassLoaderFactory factory = (EngineClassLoaderFactory) loadClz.newInstance();
        // Passing true makes the bridge class initialise inside the factory's class loader.
        Class.forName("com.fr.plugin.bridge.FinePluginBridge", true, factory.create());
    }
}
