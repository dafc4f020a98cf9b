/*
 * Turns one legacy plugin folder into the current layout. create snapshots the folder's marker,
 * path, env-version interval and matching lib jars. convert copies the folder contents and those
 * jars into plugins/<homeName> unless the plugin is judged incompatible. In either case it then
 * raises the restart request and schedules removal of the old jars, files and folder for servlet
 * stop and JVM shutdown. convert returns false only when copying throws IOException, and then
 * nothing is scheduled.
 */
package com.fr.plugin.conversion;

import com.fr.general.IOUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.basic.version.Version;
import com.fr.plugin.basic.version.VersionInterval;
import com.fr.plugin.basic.version.VersionIntervalFactory;
import com.fr.plugin.context.PluginMarker;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarOutputStream;

/**
 * 旧插件的转换实体
 *
 */
class ConversionEntity {
    private static final String PERFORMANCE_OR_ALARM_ID_PREFIX = "com.fr.plugin.performance";
    //不兼容的图表插件ID
    private static final String VAN_CHART_ID = "com.fr.plugin.chart.vancharts";
    //不兼容的在线更新插件ID
    private static final String UPDATE_ID = "com.fr.plugin.updateOnLineInFSPlate";
    /**
     * Source folder the other fields are read from, kept for getPluginID.
     */
    private ConvertiblePluginFolder plugin;
    /**
     * Absolute paths of lib jars whose names start with "plugin-<id>-".
     */
    private Set<String> libPaths = new HashSet<String>();
    private PluginMarker marker;
    private VersionInterval envVersion;
    /**
     * Legacy folder path; it is both copied from and deleted later.
     */
    private String originalFolderPath;

    private ConversionEntity() {
    }

    static ConversionEntity create(ConvertiblePluginFolder plugin) {
        ConversionEntity entity = new ConversionEntity();
        entity.plugin = plugin;
        // Needs ConvertiblePluginLoader.init to have set the root path first.
        entity.libPaths = ConvertiblePluginLoader.getLoader().getJarsFromEnvLib(plugin.getNodeName());
        entity.marker = plugin.getMarker();
        entity.originalFolderPath = plugin.getFolderPath();
        entity.envVersion = VersionIntervalFactory.create(plugin.getEnvVersion());
        return entity;
    }

    boolean convert() {
        try {
            // 不兼容的插件不拷贝, 只删除
            if (!incompatible()) {
                copyToNewFolder();
            }
        } catch (IOException e) {
            // Returning here skips delete(), so a failed copy keeps the legacy files in place.
            return false;
        }
        delete();
        return true;
    }

    /**
     * @return 判断是不是对当前环境不兼容的插件
     */
    private boolean incompatible() {
        // The env-version range is checked first, so an out-of-range plugin is dropped whatever
        // its ID.
        if (!envVersion.contain(Version.currentEnvVersion())) {
            return true;
        }

        // A blank ID makes getMarker return null, so pluginID is null here and the plugin counts
        // as incompatible through the isBlank test.
        String pluginID = marker == null ? null : marker.getPluginID();
        if (UPDATE_ID.equals(pluginID)) {
            return isUpdatePluginIncompatible();
        } else {
            // IDs starting with the performance prefix, and the chart ID, are always dropped
            // rather than copied.
            return StringUtils.isBlank(pluginID) || pluginID.startsWith(PERFORMANCE_OR_ALARM_ID_PREFIX) || AssistUtils.equals(pluginID, VAN_CHART_ID);
        }
    }

    /**
     * 判断当前在线更新插件是否对当前环境不兼容
     *
     * @return 返回非兼容
     */
    private boolean isUpdatePluginIncompatible() {
        String version = marker.getVersion();
        VersionInterval updateIncompatibleEnvVersion = VersionIntervalFactory.create("~2.0");
        // The update plugin's own version, not the environment version, is tested against the
        // interval built from "~2.0".
        return updateIncompatibleEnvVersion.contain(version);
    }


    /**
     * 返回插件Key
     *
     * @return
     */
    public PluginMarker getMarker() {
        return marker;
    }

    private void copyToNewFolder() throws IOException {
        copyToEnv();
    }

    /**
     * copy原始插件文件到env的plugin下面
     */
    private void copyToEnv() throws IOException {
        // Target is <root>/plugins/plugin-<id>-<version>.
        File newPluginFolder = new File(
                StableUtils.pathJoin(ConvertiblePluginLoader.getLoader().getPath(),
                        "plugins", marker.getHomeName()));

        // An existing, non-empty target is left alone, so a repeated conversion does not overwrite
        // it.
        if (newPluginFolder.exists() && ArrayUtils.isNotEmpty(newPluginFolder.listFiles())) {
            return;
        }
        Set<File> files = allFiles();
        for (File file : files) {
            // Top-level home entries and lib jars are each copied into the same target folder.
            IOUtils.copy(file, newPluginFolder);
        }
    }

    /**
     * 所有对应的lib下的.jar文件和配置文件删除掉
     */
    private void delete() {
        // Removal is deferred until the servlet stops or the JVM shuts down, so a restart is
        // requested now. Both hooks run the same steps, and the second finds paths already gone
        // and skips them.
        PluginConversionModule.getInstance().setRestartRequest();
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStop() {
                // Order matters: the folder is deleted last because File.delete only removes a
                // directory once it is empty.
                deleteLibs(libPaths);
                delete(getOriginalHomeFiles());
                // 最后删除原插件目录
                deleteHome();
            }
        });
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                deleteLibs(libPaths);
                delete(getOriginalHomeFiles());
                // 最后删除原插件目录
                deleteHome();
            }
        });
    }

    /**
     * 清空并删除lib下的jar文件
     *
     * @param libs lib的文件路径
     */
    private void deleteLibs(Set<String> libs) {
        if (libs == null || libs.isEmpty()) {
            return;
        }
        try {
            for (String path : libs) {
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                // Opening the FileOutputStream truncates the jar and the JarOutputStream writes an
                // empty archive. If the delete then fails, the jar is left with no entries.
                FileOutputStream fos = new FileOutputStream(file);
                JarOutputStream zos = new JarOutputStream(fos);
                zos.close();
                fos.close();
                file.delete();
            }
        } catch (Throwable ex) {
            FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
    }

    /**
     * 删除原插件目录
     */
    private void deleteHome() {
        File originalFolder = new File(originalFolderPath);
        if (originalFolder.exists()) {
            originalFolder.delete();
        }
    }

    /**
     * 删除给定路径的文件
     */
    private void delete(Set<String> paths) {
        if (paths == null) {
            return;
        }
        // Paths that are missing are skipped quietly. Only a failed delete of an existing path is
        // logged.
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                if (!file.delete()) {
                    FRLoggerFactory.getLogger().error("Delete file failed.File name: " + path);
                }
            }
        }
    }

    String getPluginID() {
        return plugin.getId();
    }

    private Set<File> allFiles() {
        Set<File> res = new HashSet<File>();

        Set<String> originalHomeFiles = getOriginalHomeFiles();
        // lib下的文件也添加进来
        originalHomeFiles.addAll(libPaths);
        for (String path : originalHomeFiles) {
            File file = new File(path);
            if (file.exists()) {
                res.add(file);
            }
        }
        return res;
    }

    /**
     * path下所有文件路径
     *
     * @return
     */
    private Set<String> getOriginalHomeFiles() {
        File originalFolder = new File(originalFolderPath);
        Set<String> res = new HashSet<String>();
        if (!originalFolder.exists() || !originalFolder.isDirectory()) {
            return res;
        }

        File[] all = originalFolder.listFiles();
        if (all == null) {
            return res;
        }
        // Only direct children are listed. Nested contents are not walked.
        for (File file : all) {
            res.add(file.getAbsolutePath());
        }

        return res;
    }
}
