package com.fr.plugin.xml;

import com.fr.plugin.view.PluginView;

/**
 * What a plugin's plugin.xml says of it.
 */
public interface PluginXml extends PluginView {
}
