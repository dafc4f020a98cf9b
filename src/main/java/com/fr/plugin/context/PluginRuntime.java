package com.fr.plugin.context;

import com.fr.plugin.injectable.PluginModule;

import java.util.Set;

/**
 * 插件运行时信息。
 * 主要是对注入模块的提取
 */
public interface PluginRuntime extends InjectionChecker {

    /**
     * 获取插件在老框架中的扩展
     */
    public <T> Set<T> get(final String extraKey);

    /**
     * 获取指定扩展点的扩展。
     *
     * @param marker    扩展点
     * @param extension 功能ID
     * @param <T>       扩展类的接口
     * @return 扩展集合
     */
    public <T> Set<T> get(final PluginModule marker, final String extension);

    /**
     * 获取指定扩展点和扩展,尽量避免使用,多数情况下这个都不如有类型get方法
     *
     * @param marker      实现模块
     * @return 扩展点和实现
     */
    public Set<?> get(final PluginModule marker);

    /**
     * 获取大扩展点和小扩展集合,尽量避免使用,多数情况下这个都不如有类型get方法
     *
     * @return 扩展点和实现
     */
    public Set<?> get();
}
