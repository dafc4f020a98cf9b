/*
 * Sets the plugin XML tag for report extras to the agent name of PluginModule.ExtraReport and
 * declares no methods.
 */
package com.fr.stable.plugin;

import com.fr.plugin.injectable.PluginModule;

/**
 * ExtraReportClassManagerProvider 仅仅作为类的集，如果有多个实现类，他会分布在不同的父节点
 *
 * 这个接口就是指定xml标签为ExtraReport
 * {@see ExtraClassManagerProvider}
 */

public interface ExtraReportClassManagerProvider {
    
    String XML_TAG = PluginModule.ExtraReport.getAgentName();
}
