/*
 * Picks the database Connection that log records go to. It uses the plugin-provided database while
 * a LogDBRecordProcessor plugin is enabled, and an embedded database named "logdb" otherwise. The
 * static block reads the plugin once, then registers sign-in/out and plugin listeners. Each
 * handler, holding the class lock, tells DBRecordXManager to close its worker before the
 * connection is dropped. After a new connection is chosen, it tells the manager to start a new
 * worker, so writing never continues against a connection being shut down.
 */
package com.fr.record;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.general.GeneralContext;
import com.fr.general.env.EnvContext;
import com.fr.general.env.EnvListenerAdaptor;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;

/**
 * 负责切换log数据库任务：只有在本地环境能够切换log数据库（包括内嵌和外置）
 * 流程如下：
 * 在FRContext环境初始化完以后，就能调用方法，获取可用的DB
 * 没有log数据库插件，那么log数据库就为hsql
 * 有log数据库插件，那么log数据库就为log数据库插件提供的DB;
 * log数据库插件可以卸载会启用
 */
class DBRecordXDBManager {
    /**
     * Created lazily by getDefault. It is cleared on sign-out, so the next getDB after sign-in
     * creates a fresh one.
     */
    private static volatile com.fr.data.impl.Connection defaultDB = null;
    /**
     * Non-null only after an enabled processor has been started; while set, it takes precedence
     * over defaultDB.
     */
    private static volatile com.fr.data.impl.Connection extraDB = null;

    static {
        //第一次启动优先读取插件的连接信息
        reInitExtra();
        // afterSignIn restarts the worker only in a local env. beforeSignOut drops the embedded
        // database and stops the worker in any env.
        EnvContext.listen(new EnvListenerAdaptor() {
            @Override
            public void afterSignIn() {
                synchronized (DBRecordXDBManager.class) {
                    Env env = FRContext.getCurrentEnv();
                    if (env == null || !env.isLocalEnv()) {
                        //只有在本地环境才切换数据库
                        return;
                    }
                    DBRecordXManager.dbRefreshed();
                }

            }

            @Override
            public void beforeSignOut() {
                synchronized (DBRecordXDBManager.class) {
                    //关闭hsql数据库
                    shutDownDefault();
                    DBRecordXManager.dbWillRefresh();
                }
            }
        });
        //插件过滤任务
        PluginFilter filter = new PluginFilter() {
            @Override
            public boolean accept(PluginContext pluginContext) {
                Env env = FRContext.getCurrentEnv();
                // Plugin events pass only in a local env and only for plugins that register
                // LogDBRecordProcessor under ExtraCore.
                return env != null && env.isLocalEnv() && pluginContext.contain(PluginModule.ExtraCore, "LogDBRecordProcessor");
            }
        };
        //插件停止之前关闭已启动数据库，禁用log记录任务
        GeneralContext.listenPlugin(PluginEventType.BeforeStop, new PluginEventListener() {
            @Override
            public void on(PluginEvent event) {
                // The worker is stopped before the plugin's database is shut down, and no new
                // worker is started here.
                synchronized (DBRecordXDBManager.class) {
                    //禁用log记录任务
                    DBRecordXManager.dbWillRefresh();
                    //关闭log数据库
                    shutDownExtra();
                }
            }
        }, filter);
        //插件启用状态变化之后重新连接log库，启用log记录任务
        GeneralContext.listenPluginRunningChanged(new PluginEventListener() {
            @Override
            public void on(PluginEvent event) {
                // Runs the full cycle in order: stop the worker, drop the old plugin connection,
                // re-read the plugin, and start a worker on whatever getDB now returns.
                synchronized (DBRecordXDBManager.class) {
                    //禁用log记录任务
                    DBRecordXManager.dbWillRefresh();
                    shutDownExtra();
                    //获取log db最新的状态
                    reInitExtra();
                    //重新启用log数据库
                    DBRecordXManager.dbRefreshed();
                }
            }
        }, filter);
    }

    /**
     * log数据库插件状态变化时执行此方法
     */
    static synchronized void extraEnableChanged() {
        //close logWriter; shutdown extra库
        DBRecordXManager.dbWillRefresh();
        // Locks the same DBRecordXDBManager.class monitor as the listeners, so a plugin switch
        // cannot interleave with sign-in/out handling.
        shutDownExtra();
        //重新获取logDB
        reInitExtra();
        //启动logWriter
        DBRecordXManager.dbRefreshed();
    }

    static synchronized Connection getDB() {
        // For example, with no enabled plugin, extraDB stays null and the embedded database is
        // returned.
        return extraDB == null ? getDefault() : extraDB;
    }

    private static Connection getDefault() {
        // Throws UnsupportedOperationException in a remote env. Its lazy creation is
        // unsynchronized, but its only caller, getDB, holds the class lock.
        if (!FRContext.getCurrentEnv().isLocalEnv()) {
            throw new UnsupportedOperationException("Do not get hsql in remote env.");
        }
        if (defaultDB == null) {
            defaultDB = DBUtils.getEmbeddedDB("logdb", 5);
        }
        return defaultDB;
    }

    /**
     * Leaves extraDB unchanged when there is no manager or no enabled processor. The callers clear
     * it first through shutDownExtra, so it then stays null.
     */
    private static synchronized void reInitExtra() {
        ExtraClassManagerProvider extraManager = PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraManager != null) {
            LogDBRecordProcessor processor = extraManager.getSingle("LogDBRecordProcessor");
            //logDB开启
            if (processor != null && processor.isEnabled()) {
                processor.start();
                extraDB = getLogDBConnection(processor);
            }
        }
    }

    /**
     * Pool settings: 1 connection opened at start, at most 5 active, and up to 5000 ms waiting for
     * one. The processor's two charset names are copied onto the connection.
     */
    private static Connection getLogDBConnection(LogDBRecordProcessor processor) {
        DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
        attr.setInitialSize(1);
        attr.setMaxActive(5);
        attr.setMaxWait(5000);
        Connection conn = ConnectionFactory.createDatabase(processor.driver(), processor.url(),
                processor.username(), processor.password(), attr);
        conn.setOriginalCharsetName(processor.originalCharset());
        conn.setNewCharsetName(processor.newCharset());
        return conn;
    }

    /**
     * extraDB is cleared and the connection opened here closed even when the plugin shutdown
     * fails. The processor is shut down only while it still reports enabled.
     */
    private static synchronized void shutDownExtra() {
        if (extraDB != null) {
            java.sql.Connection conn = null;
            try {
                conn = extraDB.createConnection();
                ExtraClassManagerProvider extraManager = PluginModule.getAgent(PluginModule.ExtraCore);
                if (extraManager != null) {
                    LogDBRecordProcessor processor = extraManager.getSingle("LogDBRecordProcessor");
                    //logdb开启
                    if (processor != null && processor.isEnabled()) {
                        // The processor gets a connection opened from the pool being shut down,
                        // which is closed in finally.
                        processor.showdown(conn);
                    }
                }
            } catch (Throwable e) {
                FRContext.getLogger().error("shutdown logdb failed" + e.getMessage());
            } finally {
                DBUtils.closeConnection(conn);
                extraDB = null;
            }
        }
    }

    /**
     * Only the reference is dropped; nothing is closed here. The next getDefault call creates the
     * embedded database again.
     */
    private static void shutDownDefault() {
        // 将hsql关闭标识为null
        defaultDB = null;
    }
}
