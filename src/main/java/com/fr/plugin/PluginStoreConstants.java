/*
 * Lazily loads plugin-store settings from a properties file under the current environment's web
 * report path and serves lookups by key. The properties table is static and shared by every
 * caller. The static block registers an environment-change listener, so switching environments
 * reloads the file. The single instance is created with double-checked locking, and its
 * constructor performs the first load.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * 读取插件商店的可变属性配置, 单例.
 */
public class PluginStoreConstants {
    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                PluginStoreConstants.refreshProps();
            }
        });
    }
    private static PluginStoreConstants INSTANCE;

    private static final String PATH = "scripts/plugin_store.properties";

    private static Properties PROP = null;

    public static PluginStoreConstants getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginStoreConstants.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginStoreConstants();
                }
                return INSTANCE;
            }
        }
        return INSTANCE;
    }

    private PluginStoreConstants() {
        refreshProps();
    }

    /**
     * Reloads into the existing Properties object rather than a new one, so keys from an earlier
     * load stay unless the new file redefines them.
     */
    public static void refreshProps() {
        if (PROP == null) {
            PROP = new Properties();
        }
        // Any failure, such as a missing file, is swallowed and leaves PROP empty or stale, so
        // lookups return null.
        try {
            FileInputStream in = new FileInputStream(
                    StableUtils.pathJoin(FRContext.getCurrentEnv().getWebReportPath(), "scripts/plugin_store.properties")
            );
            try {
                PROP.load(in);
            } finally {
                in.close();
            }
        } catch (Exception ignore) {
            //CN: Properties 没有读进来, 就会进入这个空...
        }
    }

    /**
     * Falls back to defaultVal when the key is missing (null) or mapped to an empty string; for
     * example, a line "key=" yields defaultVal.
     */
    public String getProps(String key, String defaultVal) {
        String prop = getProps(key);
        if (StringUtils.isEmpty(prop)) {
            prop = defaultVal;
        }
        return prop;
    }

    public String getProps(String key) {
        // Covers callers that reach this before any instance creation or environment change has
        // triggered a load.
        if (PROP == null) {
            refreshProps();
        }
        return PROP.getProperty(key);
    }

}
