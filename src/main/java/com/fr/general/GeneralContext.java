/*
 * Holds process-wide state in static fields: the current EnvProvider, the UI locale, a lazily
 * built DefaultValues, and listener collections for environment change, sign-out, pending change,
 * registration status and cloud-server suspicion. Components register listeners with the add
 * methods, and other code triggers them through the matching fire methods, which call each
 * listener on the caller's thread. setEnvProvider and fireEnvSignOutListener keep StableUtils' env
 * path in step with the current environment. Resource reads go through the current EnvProvider,
 * and plugin event subscriptions are forwarded to PluginListenerRegistration.
 */
package com.fr.general;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.plugin.observer.PluginListenerRegistration;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.stable.CloudServerSuspectListener;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.EnvSignOutListener;
import com.fr.stable.RegStatusChangedListener;
import com.fr.stable.StableUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Lazy wrapper 使得外界感觉全GeneralContext中所有内容都可以全局引用。
 *
 */
public class GeneralContext {

    /**
     * Notified first by fireEnvChangeListener, in the order the listeners were added.
     */
    private static List<EnvChangedListener> envChangeListenerList = PluginSandboxCollections.newSandboxList();
    /**
     * Notified only after every listener in envChangeListenerList has run.
     */
    private static List<EnvChangedListener> envChangedListenersLast = PluginSandboxCollections.newSandboxList();
    /**
     * Keyed, so there is at most one listener per key: adding under an existing key replaces the
     * earlier listener, and removeEnvWillChangedListener drops it.
     */
    private static Map<String, EnvChangedListener> envWillChangeListenerList = PluginSandboxCollections.newSandboxMap();
    private static List<EnvSignOutListener> envExitListenerList = PluginSandboxCollections.newSandboxList();
    private static List<RegStatusChangedListener> regStatusChangeListenerList = PluginSandboxCollections.newSandboxList();
    private static List<CloudServerSuspectListener> cloudServerSuspectListeners = PluginSandboxCollections.newSandboxList();

    /**
     * Built here because Locale has no constant for Portugal; setLanguage(6) selects it.
     */
    public static Locale PORTUGAL = new Locale("pt", "PT");

    // 语言设置
    private static Locale locale = Locale.CHINA;

    /**
     * Created on the first getDefaultValues call and cleared by resetDefaultValues.
     */
    private static DefaultValues defaultValues = null;

    private static EnvProvider envProvider = null;

    private GeneralContext() {
    }

    /**
     * 当前环境
     */
    public static EnvProvider getEnvProvider() {
        return GeneralContext.envProvider;
    }

    /**
     * 设置当前环境，并同步该环境路径到公共模块。
     *
     * @param _envProvider env provider
     */
    public static void setEnvProvider(EnvProvider _envProvider) {
        // A null provider clears the shared env path as well, so StableUtils is not left holding
        // the previous environment's path.
        GeneralContext.envProvider = _envProvider;
        if (_envProvider != null) {
            StableUtils.setEnvPath(_envProvider.getPath());
        } else {
            StableUtils.setEnvPath(null);
        }
    }

    /**
     * 添加一个环境变化的监听
     *
     * @param listener 环境变化的监听
     */
    public static void addEnvChangedListener(EnvChangedListener listener) {

        synchronized (envChangeListenerList) {

            envChangeListenerList.add(listener);
        }
    }

    /**
     * 监听队尾
     * @param listener 在其他环境变化监听之后通知的监听
     */
    public static void addEnvChangedListenerToLast(EnvChangedListener listener) {

        // For listeners that must run after the effects of the ordinary env-change listeners.
        envChangedListenersLast.add(listener);
    }

    /**
     * 添加一个退出
     */
    public static void addEnvSignOutListener(EnvSignOutListener listener) {
        envExitListenerList.add(listener);
    }

    public static void addEnvWillChangedListener(String key, EnvChangedListener listener) {
        envWillChangeListenerList.put(key, listener);
    }

    public static void removeEnvWillChangedListener(String key) {
        envWillChangeListenerList.remove(key);
    }

    public static void addRegStatusChangedListener(RegStatusChangedListener listener) {
        regStatusChangeListenerList.add(listener);
    }

    /**
     * 通知注册状态监听器
     *
     * @param status 注册状态
     */
    public static void fireRegStatusChangeListener(boolean status) {

        // Each listener receives the same status in registration order; an exception thrown by one
        // stops the remaining ones from being called.
        for (RegStatusChangedListener listener : regStatusChangeListenerList) {
            listener.regStatusChanged(status);
        }
    }

    public static void addCloudServerSuspectListener(CloudServerSuspectListener listener){
        cloudServerSuspectListeners.add(listener);
    }

    /**
     * The status value is passed on unchanged; what it means is left to the listeners.
     */
    public static void fireCloudServerSuspect(int status){
        for (CloudServerSuspectListener listener : cloudServerSuspectListeners) {
            listener.onSuspect(status);
        }
    }

    /**
     * Locale是否属于中文
     *
     * @return 是返回true
     */
    public static boolean isChineseEnv() {
        // Compares by identity, so only the Locale constants themselves count; Locale.TAIWAN is
        // the same object as Locale.TRADITIONAL_CHINESE, which processChina sets.
        return locale == Locale.CHINA || locale == Locale.TAIWAN;
    }


    /**
     * 通知环境改变的监听
     */
    public static void fireEnvChangeListener() {

        // size is read on every pass, so a listener appended to the main list during notification
        // is also called in the same round.
        for (int i = 0; i < envChangeListenerList.size(); i++) {
            EnvChangedListener listener = envChangeListenerList.get(i);
            listener.envChanged();
        }
        for(EnvChangedListener listener : envChangedListenersLast){
            listener.envChanged();
        }
    }

    /**
     * 通知配置中心退出的监听
     */
    public static void fireEnvSignOutListener() {
        // The env path is cleared before any listener runs, so the listeners already see no
        // environment path.
        StableUtils.setEnvPath(null);
        for (int i = 0; i < envExitListenerList.size(); i++) {

            EnvSignOutListener listener = envExitListenerList.get(i);

            listener.envExited();
        }
    }

    public static void fireEnvWillChangeListener() {

        for (Map.Entry<String, EnvChangedListener> envChangedListener : envWillChangeListenerList.entrySet()) {
            // Null entries or values are skipped; the calling order follows the map's iteration
            // order.
            if(envChangedListener == null || envChangedListener.getValue() == null) {
                continue;
            }
            envChangedListener.getValue().envChanged();
        }
    }

    /**
     * 获得语言设置
     *
     * @return Locale Language Setting
     */
    public static Locale getLocale() {
        return locale;
    }

    /**
     * 设置语言选项
     * <p>
     * 参数对应关系: (1)中文 (2)US-English (3)Japan (4)Taiwan (5)Korea (6)Portugal, 其他值按默认资源文件决定
     *
     * @param i 语言的参数
     */
    public static void setLanguage(int i) {
        // For example, setLanguage(4) sets Locale.TAIWAN, while setLanguage(0) falls through to
        // the resource-bundle lookup below.
        switch (i) {
            case 1:
                locale = Locale.CHINA;
                break;
            case 2:
                locale = Locale.US;
                break;
            case 3:
                locale = Locale.JAPAN;
                break;
            case 4:
                locale = Locale.TAIWAN;
                break;
            case 5:
                locale = Locale.KOREA;
                break;
            case 6:
                locale = PORTUGAL;
                break;
            default:
                // Reads the "language" key from the bundle for the JVM default locale, and a
                // missing bundle or key throws MissingResourceException; "zh" goes on to check the
                // country key, and an unrecognized language ends in Locale.ENGLISH rather than
                // Locale.US.
                ResourceBundle res = ResourceBundle.getBundle("com/fr/base/core/locale", Locale.getDefault());
                String languageName = res.getString("language");
                if ("zh".equals(languageName)) {
                    processChina(res);
                } else if ("en".equals(languageName)) {
                    locale = Locale.US;
                } else if ("jp".equals(languageName)) {
                    locale = Locale.JAPAN;
                } else if ("ko".equals(languageName)) {
                    locale = Locale.KOREA;
                } else {
                    locale = Locale.ENGLISH;
                }
        }
    }

    private static void processChina(ResourceBundle res) {
        String country = res.getString("country");
        // Country "TW" gives TRADITIONAL_CHINESE; any other country gives CHINA.
        if ("TW".equals(country)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            locale = Locale.CHINA;
        }

    }

    public static DefaultValues getDefaultValues() {
        // Built once and reused until resetDefaultValues sets it back to null, after which the
        // next call builds a new one.
        if (GeneralContext.defaultValues == null) {
            GeneralContext.defaultValues = new DefaultValues();
        }
        return GeneralContext.defaultValues;
    }

    public static void resetDefaultValues() {
        GeneralContext.defaultValues = null;
    }

    public static InputStream getResourceStream(String resource) {
        return getResourceStream(resource, true);
    }

    /**
     * 从Env中读出流
     *
     * @param resource 资源
     * @param isNeedLog 读取成功时是否打印日志
     * @return 返回流
     */
    public static InputStream getResourceStream(String resource, boolean isNeedLog) {
        // Returns null when no env provider is set, when the provider yields no stream, or when
        // reading throws, and in that last case the error is logged first; the stream is not
        // closed here, so the caller owns it.
        EnvProvider env = GeneralContext.getEnvProvider();
        if (env != null) {
            try {
                InputStream is = env.readResource(resource);
                if (isNeedLog && (is != null)) {
                    FRLoggerFactory.getLogger().info(InterProviderFactory.getProvider().getLocText("FR-Base-Load_Resource_File") + ":\"" + resource + "\".");
                }
                return is;
            } catch (Exception e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        }

        return null;
    }

    /**
     * 获取当前项目名
     *
     * @return 当前环境的项目名
     */
    public static String getCurrentAppNameOfEnv() {
        // Expects setEnvProvider to have been called with a non-null provider first.
        return getEnvProvider().getAppName();
    }

    /**
     * 监听插件相应事件
     *
     * @param pluginEventListener 监听事件
     */
    public static void listenPlugin(PluginEventType pluginEventType, PluginEventListener pluginEventListener) {
        // Each plugin listening method here forwards to the PluginListenerRegistration singleton;
        // GeneralContext keeps no record of these listeners itself.
        PluginListenerRegistration.getInstance().listen(pluginEventType, pluginEventListener);
    }

    /**
     * 监听插件状态改变事件
     *
     * @param pluginEventListener 监听事件
     */
    public static void listenPluginRunningChanged(PluginEventListener pluginEventListener) {
        PluginListenerRegistration.getInstance().listenRunningChanged(pluginEventListener);
    }

    public static void listenPluginRunningChanged(PluginEventListener pluginEventListener, PluginFilter filter) {
        PluginListenerRegistration.getInstance().listenRunningChanged(pluginEventListener, filter);
    }

    /**
     * 过滤监听插件相应事件
     *
     * @param pluginEventType 事件类型
     * @param pluginEventListener 监听事件
     * @param pluginFilter 插件过滤器
     */
    public static void listenPlugin(PluginEventType pluginEventType, PluginEventListener pluginEventListener, PluginFilter pluginFilter) {
        PluginListenerRegistration.getInstance().listen(pluginEventType, pluginEventListener, pluginFilter);
    }

    /**
     * 停止监听插件事件
     *
     * @param pluginEventListener 要停止的事件
     */
    public static void stopListenPlugin(PluginEventListener pluginEventListener) {
        PluginListenerRegistration.getInstance().stopListen(pluginEventListener);
    }
}
