package com.fr.plugin.basic;

import java.io.InputStream;

/**
 * 一个插件的目录: 它的类路径, 它的plugin.xml, 以及改写启用状态.
 */
public interface PluginFolder extends ClassPathHolder {

    /**
     * @return plugin.xml的内容, 没有时为null
     */
    InputStream getXmlAsStream();

    /**
     * 把plugin.xml中的active改写为yes或no
     */
    void writeActive(boolean onOff);
}
