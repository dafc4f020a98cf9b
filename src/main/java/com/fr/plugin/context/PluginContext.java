package com.fr.plugin.context;

import com.fr.plugin.context.hotdeploy.HotDeployToolKit;
import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.manage.PluginResourcePool;
import com.fr.plugin.xml.PluginXml;

/**
 * 插件环境上下文,代表一个插件, 上下文是插件执行期间的所有可变属性的集合.
 * <p>在软件生命周期内的方法</p>
 * {@link PluginInformationProvider}
 * <p>插件运行时方法</p>
 * {@link #getMarker()}
 * {@link #getErrorCode()}
 * {@link #getRuntime()}
 * <p>属性域/脏属性补充到上下文, 作为运行时额外属性的集合</p>
 * {@link #putAttribute(String, Object)}
 * {@link #getAttribute(String)}
 * <p>是否需要重启服务器</p>
 * {@link HotDeployToolKit}
 *
 */
public interface PluginContext extends PluginInformationProvider, PluginResourcePool, HotDeployToolKit  {

    /**
     * Read-only identity of this plugin: its ID and version.
     */
    PluginMarker getMarker();

    PluginXml getXml();

    boolean isError();

    PluginErrorCode getErrorCode();

    boolean isRunning();

    /**
     * Gives access to the extensions this plugin injected, by module and extension key.
     */
    PluginRuntime getRuntime();

    /**
     * 往上下文中添加属性
     *
     * @param key   属性名,包含类名字全路径
     * @param value 属性值对象
     */
    <T> void putAttribute(final String key, final T value);

    /**
     * 获取上下文属性.
     *
     * @param key 名称, 若为类则为类的名字
     */
    <T> T getAttribute(final String key);
}
