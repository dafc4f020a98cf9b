/*
 * Supplies the reporting environment for a servlet deployment, choosing between an exploded web
 * app and a packed war when it is built. The constructor calls setPath, which sets packDeploy when
 * WEB-INF has no filesystem path and then points the env folder at a directory under the product
 * env home. In packed mode, resource reads and writes go through a local copy that
 * makeSureXMLExist extracts from the war on first use, and plugins and licenses are read from
 * WEB-INF/plugins inside the war. Otherwise most calls defer to LocalEnv.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.stable.ClusterState;
import com.fr.dav.LocalEnv;
import com.fr.general.IOUtils;
import com.fr.plugin.basic.AbstractPluginFolder;
import com.fr.plugin.basic.PluginFolder;
import com.fr.plugin.context.PluginMarker;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.web.utils.WebUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

public class ServerEnv extends LocalEnv {
    private ServletContext servletContext = null;
    /**
     * Assigned only in setPath; every packed-mode branch below reads it through isPackDeploy.
     */
    private boolean packDeploy = false;

    public ServerEnv(ServletContext servletContext) {
        this.servletContext = servletContext;
        // Must run here, because path and packDeploy decide how every later read, write and plugin
        // lookup behaves.
        setPath();
    }

    public ServletContext getServletContext() {
        return this.servletContext;
    }

    public boolean isTemplateExist(String filePath) throws Exception {
        if (filePath == null) {
            return false;
        } else {
            // Always looks inside the web app under /WEB-INF/reportlets, whatever the deploy mode;
            // a null stream means the resource is absent.
            InputStream inputStream = this.servletContext.getResourceAsStream(StableUtils.pathJoin("/", "WEB-INF", "reportlets", filePath));
            return inputStream != null;
        }
    }

    /**
     * Packed XML resources skip the war and use the local copy. For anything else the lookup tries
     * the exact name in the war, then the lowercased name, then readResource. For example,
     * Config.xml as a template tries /WEB-INF/reportlets/Config.xml, then config.xml, then
     * LocalEnv.
     */
    public InputStream readBean(String filename, String fileType) throws Exception {
        if (this.validTempFile(filename, fileType)) {
            return this.readResource(filename, fileType);
        } else {
            InputStream inputStream = this.readFromWar(filename, fileType);
            if (inputStream == null) {
                inputStream = this.readFromWar(filename.toLowerCase(), fileType);
            }

            if (inputStream == null) {
                inputStream = this.readResource(filename, fileType);
            }

            return inputStream;
        }
    }

    private boolean validTempFile(String filename, String fileType) {
        // True only when packed, the name is non-empty, it ends in .xml, and fileType contains
        // "resources".
        return this.isPackDeploy() && StringUtils.isNotEmpty(filename) && filename.endsWith(".xml") && fileType.indexOf("resources") != -1;
    }

    private InputStream readFromWar(String filename, String fileType) {
        // Resolves to /WEB-INF/<fileType>/<filename> inside the web app and yields null when no
        // such resource exists.
        return this.servletContext.getResourceAsStream(StableUtils.pathJoin("/", "WEB-INF", fileType, filename));
    }

    public InputStream readResource(String filename) throws Exception {
        return this.readResource(filename, "resources");
    }

    public InputStream readResource(String filename, String fileType) throws Exception {
        if (!this.isPackDeploy()) {
            return super.readBean(filename, fileType);
        } else {
            // In packed mode the local copy is read, so changes saved through writeBean are
            // visible to later reads.
            File xmlFile = this.makeSureXMLExist(filename, fileType);
            return new FileInputStream(xmlFile);
        }
    }

    // Copies the file out of the war into the local env folder on first use.
    private File makeSureXMLExist(String filename, String fileType) {
        // With env path E, fileType resources and filename a.xml, the copy lives at
        // E/resources/a.xml.
        String copyPath = StableUtils.pathJoin(this.getPath(), fileType);
        String realPath = StableUtils.pathJoin(copyPath, filename);

        try {
            File xml = new File(realPath);
            if (!xml.exists()) {
                // Copies only when no local file exists, so an edited copy is never replaced by
                // the war version. When the copy fails, the error is logged and the same File is
                // still returned.
                IOUtils.copy(this.readFromWar(filename, fileType), filename, new File(copyPath));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }

        return new File(realPath);
    }

    public OutputStream writeBean(String filename, String fileType) throws Exception {
        if (!this.isPackDeploy()) {
            return super.writeBean(filename, fileType);
        } else {
            // The file is extracted first, then opened with FileOutputStream, which truncates it
            // for the new content.
            File xmlFile = this.makeSureXMLExist(filename, fileType);
            return new FileOutputStream(xmlFile);
        }
    }

    public boolean writeResource(XMLFileManagerProvider xmlFileManager) throws Exception {
        // A cluster member writes through the remote manager, so the argument must then be a
        // RemoteXMLFileManagerProvider. Every other cluster state writes locally through LocalEnv.
        return ClusterHelperFactory.getProvider().getClusterState() != ClusterState.MEMBER ? super.writeResource(xmlFileManager) : ((RemoteXMLFileManagerProvider)xmlFileManager).writeResource();
    }

    /**
     * Empty body, so no file is ever copied here.
     */
    public void copyFileToInstallLibFolder(File localPath, String fileName, String defaultDependencyPath) throws Exception {
    }

    public boolean isPackDeploy() {
        return this.packDeploy;
    }

    public String getAppName() {
        // A packed war reports the fixed product web app name instead of the name LocalEnv
        // derives.
        return this.isPackDeploy() ? ProductConstants.WEB_APP_NAME : super.getAppName();
    }

    // Without a real WEB-INF path the app runs packed; the env folder then comes from warpath.xml.
    private void setPath() {
        // An empty WEB-INF path means the servlet container gives no real directory, which is
        // treated as a packed war.
        this.path = WebUtils.getWebINFPath(this.servletContext);
        if (StringUtils.isEmpty(this.path)) {
            this.packDeploy = true;
            String defaultFolder = "WebReport";

            try {
                InputStream is = this.readFromWar("warpath.xml", "resources");
                if (is != null) {
                    InputStreamReader in = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(in);
                    // Only the first line of warpath.xml is used as the folder name; when the file
                    // is absent, "WebReport" stays.
                    defaultFolder = reader.readLine();
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }

            // The env folder is the folder name joined onto the product env home, for example
            // <envHome>/WebReport.
            this.path = StableUtils.pathJoin(ProductConstants.getEnvHome(), defaultFolder);
        }
    }

    public void setWebXMLConfigManager(XMLFileManagerProvider webXMLConfigManager) throws IOException {
        // In packed mode the web XML config manager is never registered.
        if (!this.isPackDeploy()) {
            super.setWebXMLConfigManager(webXMLConfigManager);
        }

    }

    private static final String WAR_PATH_XML = "warpath.xml";
    private static final String PLUGIN_ROOT = StableUtils.pathJoin("/", "WEB-INF", "plugins");

    public List<PluginFolder> getAllPluginFolders() {
        if (!this.isPackDeploy()) {
            return super.getAllPluginFolders();
        } else {
            // Each entry is a child path under /WEB-INF/plugins. Entries that create rejects come
            // back null and are skipped.
            Set<String> pluginHomes = getResourceNamesFrom(this.servletContext, PLUGIN_ROOT);
            List<PluginFolder> list = new ArrayList();
            Iterator<String> iterator = pluginHomes.iterator();

            while(iterator.hasNext()) {
                String home = iterator.next();
                PluginFolder pf = ServerEnv.WarDeployPluginFolder.create(home, this.servletContext);
                if (pf != null) {
                    list.add(pf);
                }
            }

            return list;
        }
    }

    /**
     * Never returns null; a null context or a path with no resources gives an empty set.
     */
    private static Set<String> getResourceNamesFrom(ServletContext servletContext, String resourcePath) {
        Set<String> resourceNames = null;
        if (servletContext != null) {
            resourceNames = servletContext.getResourcePaths(resourcePath);
        }

        if (resourceNames == null) {
            resourceNames = new HashSet();
        }

        return resourceNames;
    }

    public InputStream getLicenseInputStream(PluginMarker marker) {
        if (!this.isPackDeploy()) {
            return null;
        } else {
            // Packed mode reads /WEB-INF/plugins/<home>/<pluginID>.lic from the war; otherwise the
            // result is null.
            return this.servletContext.getResourceAsStream(StableUtils.pathJoin("/", "WEB-INF", "plugins", marker.getHomeName(), marker.getPluginID() + ".lic"));
        }
    }

    public String getDefaultSolutionTip() {
        return "";
    }

    /**
     * A plugin folder served entirely from war resources; its class path URLs are collected once,
     * when create runs.
     */
    private static class WarDeployPluginFolder extends AbstractPluginFolder {
        private final String home;
        private final String xmlPath;
        private final ServletContext servletContext;
        private final List<URL> classPaths = new ArrayList();

        private WarDeployPluginFolder(String home, ServletContext servletContext) {
            this.home = home;
            this.xmlPath = StableUtils.pathJoin(home, "plugin.xml");
            this.servletContext = servletContext;
        }

        static PluginFolder create(String home, ServletContext servletContext) {
            // Returns null for a blank home or a missing context, so callers must check the
            // result.
            if (!StringUtils.isBlank(home) && servletContext != null) {
                WarDeployPluginFolder pf = new ServerEnv.WarDeployPluginFolder(home, servletContext);
                pf.init();
                return pf;
            } else {
                return null;
            }
        }

        private void init() {
            this.readJarFiles();
        }

        private void readJarFiles() {
            Iterator<String> iterator = ServerEnv.getResourceNamesFrom(this.servletContext, this.home).iterator();

            while(iterator.hasNext()) {
                String path = iterator.next();
                // Only direct children ending in .jar or .zip become class path entries.
                if (path.endsWith(".jar") || path.endsWith(".zip")) {
                    this.addClassPath(path);
                }
            }

        }

        private void addClassPath(String path) {
            URL url;
            try {
                // Paths that do not map to a resource, or that give a malformed URL, are left out
                // instead of failing.
                url = this.servletContext.getResource(path);
            } catch (MalformedURLException e) {
                url = null;
            }

            if (url != null) {
                this.classPaths.add(url);
            }

        }

        public List<URL> getClassPaths() {
            // Returns the folder's own list, so changes a caller makes to it alter this folder.
            return this.classPaths;
        }

        public InputStream getXmlAsStream() {
            // plugin.xml is looked up directly under the plugin home inside the war.
            return this.servletContext.getResourceAsStream(this.xmlPath);
        }

        /**
         * Empty body, so an on or off state is never persisted for war-deployed plugins.
         */
        public void writeActive(boolean onOff) {
        }
    }
}
