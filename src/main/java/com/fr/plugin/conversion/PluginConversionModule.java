/*
 * Singleton that runs the one-time migration of legacy plugins. init, given the servlet context,
 * resolves WEB-INF and builds one ConversionEntity per legacy plugin, keyed by ID. execute later
 * converts them all and records the markers handled, which contains reports. Both steps are
 * skipped for a designer start, for a WAR deployment and when the build number does not parse as a
 * date. init also skips in debug mode.
 */
package com.fr.plugin.conversion;

import com.fr.BaseWebUtils;
import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.context.PluginMarker;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.RestartReminder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * 旧插件转换模块
 *
 */

public class PluginConversionModule {
    private static final PluginConversionModule INSTANCE = new PluginConversionModule();

    /**
     * Keyed by plugin ID. A later folder with the same ID replaces the earlier entity.
     */
    private Map<String, ConversionEntity> envMap = new HashMap<String, ConversionEntity>();
    /**
     * Null until execute runs, so contains returns false before then.
     */
    private Set<PluginMarker> justConvertPlugins;
    private boolean inited = false;
    private boolean isWar = false;
    private boolean converted = false;

    /**
     * Volatile so that markDesignerStart called on another thread is seen by init and execute.
     */
    private volatile boolean hasDesigner = false;

    private PluginConversionModule() {
    }

    public void execute() {
        // isWar is set only by init, so calling execute before init does not see a WAR deployment.
        if (isWar || hasDesigner) {
            return;
        }
        if (DateUtils.string2Date(GeneralUtils.readBuildNO(), true) == null) {
            // 跳过 build 号不是日期的场景
            return;
        }
        justConvertPlugins = convertAll();
    }

    public boolean contains(PluginMarker info) {
        return justConvertPlugins != null && justConvertPlugins.contains(info);
    }

    public static PluginConversionModule getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化, 只执行一次
     *
     * @param context servletContext
     * @return this
     */
    public synchronized PluginConversionModule init(ServletContext context) {
        if (inited) {
            return this;
        }
        // Each skip still marks init as done, so later calls return at once.
        if (hasDesigner || StableUtils.isDebug()
                || DateUtils.string2Date(GeneralUtils.readBuildNO(), true) == null) {
            // 跳过 build 号不是日期的场景
            inited = true;
            return this;
        }
        String envPath = BaseWebUtils.getWebINFPath(context);
        // An empty WEB-INF path is treated as a WAR deployment, which also blocks execute.
        if (StringUtils.isEmpty(envPath)) {
            isWar = true;
            inited = true;
            return this;
        }

        initEnv(envPath);

        inited = true;
        return this;
    }

    private synchronized void initEnv(String rootPath) {
        try {
            ConvertiblePluginLoader.getLoader().init(rootPath);
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        List<ConvertiblePluginFolder> plugins = ConvertiblePluginLoader.getLoader().getEnvPlugins();
        for (ConvertiblePluginFolder plugin : plugins) {
            ConversionEntity entity = ConversionEntity.create(plugin);
            envMap.put(entity.getPluginID(), entity);
        }
    }

    /**
     * 转换所有旧插件
     *
     */
    private Set<PluginMarker> convertAll() {
        // Runs once. A second execute gets an empty set, which replaces justConvertPlugins.
        if (converted) {
            return new HashSet<PluginMarker>();
        }

        Set<PluginMarker> copiedPlugins = new HashSet<PluginMarker>();

        Set<Map.Entry<String, ConversionEntity>> plugins = envMap.entrySet();


        for (Map.Entry<String, ConversionEntity> plugin : plugins) {
            // 转换完成后会删除,在迭代中删除会抛异常,此处暂时放copy的set中,然后再删除
            // A plugin without an id has no marker: it is removed but not counted as copied.
            if (plugin.getValue().convert() && plugin.getValue().getMarker() != null) {
                copiedPlugins.add(plugin.getValue().getMarker());
            }
        }
        for (PluginMarker info : copiedPlugins) {
            envMap.remove(info.getPluginID());
        }

        converted = true;

        // The restart flag is set by setRestartRequest whenever an entity schedules deletion, and
        // the title is logged here.
        if (RestartReminder.getInstance().isRestart()) {
            FRLoggerFactory.getLogger().error(RestartReminder.getInstance().getTitle());
        }
        return copiedPlugins;
    }

    /**
     * Called by ConversionEntity.delete for each plugin that is removed.
     */
    void setRestartRequest() {
        RestartReminder.getInstance().setNeedRestart();
        RestartReminder.getInstance().setMessage(InterProviderFactory.getProvider().getLocText("FR-Engine_Plugin_Leave_Over_Plugin_Detected"));
        RestartReminder.getInstance().setTitle(InterProviderFactory.getProvider().getLocText("FR-Engine_Server_Need_Restart_Title"));
    }

    /**
     * 标记设计器已启动
     * <p>
     * 如果是设计器启动的. 那么不做插件转换
     */
    public void markDesignerStart() {
        // Setting this after init or execute has already run has no effect on that run.
        hasDesigner = true;
    }
}
