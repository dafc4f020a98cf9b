package com.fr.base;

import com.fr.general.IOUtils;
import com.fr.plugin.basic.AbstractPluginFolder;
import com.fr.plugin.basic.PluginBaseUtils;
import com.fr.plugin.basic.PluginFolder;
import com.fr.plugin.context.PluginMarker;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What every env on a folder shares: its plugins live in {@code <path>/plugins/<home>/}, each with
 * a plugin.xml, its jars and an optional {@code <pluginID>.lic}.
 */
public abstract class AbstractEnv implements Env {

    private static final String PLUGINS = "plugins";

    /**
     * @return one folder per sub folder of {@code <path>/plugins}; none when that folder is missing
     */
    public List<PluginFolder> getAllPluginFolders() {
        List<PluginFolder> list = new ArrayList<PluginFolder>();
        // listFiles gives null when the plugins folder is missing or cannot be listed, which
        // yields no folders.
        File[] homes = new File(StableUtils.pathJoin(getPath(), PLUGINS)).listFiles();
        if (homes == null) {
            return list;
        }
        for (File home : homes) {
            // Plain files lying directly in the plugins folder are not plugins and are skipped.
            if (home.isDirectory()) {
                list.add(new LocalPluginFolder(home));
            }
        }
        return list;
    }

    /**
     * @return the licence file {@code <path>/plugins/<home>/<pluginID>.lic} of the plugin, or null
     * when it has none
     */
    public InputStream getLicenseInputStream(PluginMarker marker) {
        // For example, plugin ID "p" in home "h" gives <path>/plugins/h/p.lic.
        File lic = new File(StableUtils.pathJoin(getPath(), PLUGINS, marker.getHomeName(), marker.getPluginID() + ".lic"));
        try {
            // A missing file and a folder with that name both give null. The catch covers a file
            // that vanishes between the check and the open. The caller closes the returned stream.
            return lic.isFile() ? new FileInputStream(lic) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Copies a library a plugin depends on into {@code <install home>/<defaultDependencyPath>} as
     * fileName.
     */
    public void copyFileToInstallLibFolder(File localPath, String fileName, String defaultDependencyPath) throws Exception {
        // The stream is opened before the try, so a failed open leaves nothing to close. The
        // finally closes it even when the copy throws.
        InputStream in = new FileInputStream(localPath);
        try {
            IOUtils.copy(in, fileName, new File(StableUtils.pathJoin(StableUtils.getInstallHome(), defaultDependencyPath)));
        } finally {
            in.close();
        }
    }

    /**
     * A plugin folder on disk: the jars and zips directly in it form its class path.
     */
    private static class LocalPluginFolder extends AbstractPluginFolder {
        private final File home;

        LocalPluginFolder(File home) {
            this.home = home;
        }

        public List<URL> getClassPaths() {
            List<URL> urls = new ArrayList<URL>();
            // A home that cannot be listed gives an empty class path rather than a failure.
            File[] files = home.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    // Only files directly in the home count, so jars in sub folders are not on the
                    // class path. Their order follows listFiles, which fixes none.
                    if (file.isFile() && (name.endsWith(".jar") || name.endsWith(".zip"))) {
                        try {
                            urls.add(file.toURI().toURL());
                        } catch (MalformedURLException e) {
                            // a file path always forms a URL
                        }
                    }
                }
            }
            return urls;
        }

        public InputStream getXmlAsStream() {
            try {
                // Null when the folder has no plugin.xml. The caller closes the stream.
                return new FileInputStream(new File(home, "plugin.xml"));
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        public void writeActive(boolean onOff) {
            // Rewrites the same plugin.xml that getXmlAsStream reads.
            PluginBaseUtils.writeActive(onOff, new File(home, "plugin.xml"));
        }
    }
}
