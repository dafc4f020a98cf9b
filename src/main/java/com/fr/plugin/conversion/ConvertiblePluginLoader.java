/*
 * Singleton that scans an environment root for legacy plugin folders. init records the root, then
 * parses plugin.xml in each directory under plugins whose name does not fit the
 * "plugin-id-version" form, keeping the folders in a list. getJarsFromEnvLib later uses the same
 * root to find the matching lib jars.
 */
package com.fr.plugin.conversion;

import com.fr.plugin.context.PluginMarker;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ConvertiblePluginLoader {
    private static ConvertiblePluginLoader loader = new ConvertiblePluginLoader();
    private String path;
    private List<ConvertiblePluginFolder> envPlugins = new ArrayList<ConvertiblePluginFolder>();

    /**
     * Returns the one eagerly created instance; all callers share its path and plugin list.
     */
    synchronized static ConvertiblePluginLoader getLoader() {
        return loader;
    }

    private void addEnvPlugin(ConvertiblePluginFolder plugin) {
        envPlugins.add(plugin);
    }


    void init(String root) throws Exception {
        // The root is stored before the folder check, so lib lookups still work when no plugins
        // folder exists.
        path = root;
        File pluginsFolder = new File(StableUtils.pathJoin(root, "plugins"));
        File[] files = pluginsFolder.listFiles();
        // listFiles returns null when the plugins folder is missing or is not a directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // 只处理不符合新命名格式的插件目录
            if (file.isDirectory() && PluginMarker.parse(file.getName()) == null) {
                String path = StableUtils.pathJoin(file.getAbsolutePath(), "plugin.xml");
                File pluginXML = new File(path);
                // Directories without a plugin.xml are skipped.
                if (pluginXML.exists()) {
                    FileInputStream is = new FileInputStream(pluginXML);
                    ConvertiblePluginFolder plugin = new ConvertiblePluginFolder();
                    XMLTools.readInputStreamXML(plugin, plugin.readEncryptXml(is));
                    plugin.setFolderPath(file.getAbsolutePath());

                    // Each call to init appends to the same list without clearing it.
                    addEnvPlugin(plugin);
                }

            }
        }


    }

    List<ConvertiblePluginFolder> getEnvPlugins() {
        return envPlugins;
    }

    Set<String> getJarsFromEnvLib(String nodeName) {
        return getJarsFromLib(new File(StableUtils.pathJoin(path, "lib")), nodeName);
    }

    /**
     * 返回folder下所有以nodeName开头的.jar文件路径（开头为nodeName+“-”）
     *
     * @param folder
     * @param nodeName
     * @return
     */
    private Set<String> getJarsFromLib(File folder, final String nodeName) {
        Set<String> libJars = new HashSet<String>();

        File[] files = folder.listFiles();
        if (files == null) {
            return libJars;
        }
        if (ArrayUtils.isNotEmpty(files)) {
            for (File file : files) {
                String path = file.getAbsolutePath();
                // The "-" after nodeName keeps "plugin-com.a" from matching
                // "plugin-com.ab-1.0.jar" while still matching "plugin-com.a-1.0.jar".
                if (path.endsWith(".jar") && file.getName().startsWith(nodeName + "-")) {
                    libJars.add(file.getAbsolutePath());
                }
            }
        }
        return libJars;
    }

    public String getPath() {
        return path;
    }
}
