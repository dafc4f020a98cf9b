/*
 * Provides a do-nothing PluginBridge that PluginManager falls back on while no real bridge is
 * registered. Queries return empty lists, null contexts or false, and the resource pool finds
 * nothing and refuses every class. Controller actions and lifecycle hooks return without effect,
 * while packing throws, so callers see an engine with no plugins rather than a null bridge.
 */
package com.fr.plugin.manage;

import com.fr.plugin.basic.PluginFolder;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.manage.control.PluginController;
import com.fr.plugin.manage.control.PluginTaskCallback;
import com.fr.plugin.manage.control.PluginTaskResult;
import com.fr.plugin.manage.control.ProgressCallback;
import com.fr.plugin.pack.PluginPretreatmentConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

class EmptyPluginBridge implements PluginBridge{

    @Override
    public void registerEnvListener() {

    }

    @Override
    public List<PluginContext> getContexts() {
        // Returns a fresh mutable list on each call, unlike the filtered variant, whose shared
        // immutable empty list throws UnsupportedOperationException on add.
        return new ArrayList<PluginContext>();
    }

    @Override
    public List<PluginContext> getContexts(PluginFilter filter) {
        return Collections.emptyList();
    }

    /**
     * Every lookup, whether by id, class loader or marker, reports that no plugin matches.
     */
    @Override
    public PluginContext getContext(String id) {
        return null;
    }

    @Override
    public PluginContext getContext(ClassLoader loader) {
        return null;
    }

    @Override
    public PluginContext getContext(PluginMarker marker) {
        return null;
    }
    @Override
    public PluginResourcePool getResourcePool() {
        // Builds a new stateless pool on each call.
        return new PluginResourcePool() {
            @Override
            public URL getResource(String name) {
                return null;
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return null;
            }

            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                // This enumeration is empty from the start, so loops over getResources end at
                // once.
                return new Enumeration<URL>() {
                    @Override
                    public boolean hasMoreElements() {
                        return false;
                    }

                    @Override
                    public URL nextElement() {
                        return null;
                    }
                };
            }

            @Override
            public ResourceBundle getBundle(String baseName, Locale locale) {
                return null;
            }

            @Override
            public Class classForName(String name) throws ClassNotFoundException {
                // Absence is signalled through the checked exception rather than null, the way
                // ClassLoader.loadClass reports an unknown name.
                throw new ClassNotFoundException(name);
            }
        };
    }

    @Override
    public PluginController getController() {
        // Every operation is ignored and the callbacks passed in are never invoked, so code
        // waiting on a ProgressCallback or PluginTaskCallback gets no notification.
        return new PluginController(){

            @Override
            public void download(PluginMarker marker, ProgressCallback callback) {

            }

            @Override
            public void install(PluginMarker marker, ProgressCallback callback) {

            }

            @Override
            public void install(File plugin, ProgressCallback callback) {

            }

            @Override
            public void update(PluginMarker oldPlugin, PluginMarker newPlugin, ProgressCallback callback) {

            }

            @Override
            public void update(File plugin, ProgressCallback callback) {

            }

            @Override
            public void uninstall(PluginMarker marker, boolean needReload, PluginTaskCallback callback) {

            }

            @Override
            public void forbid(PluginMarker marker, PluginTaskCallback callback) {

            }

            @Override
            public void enable(PluginMarker marker, PluginTaskCallback callback) {

            }

            @Override
            public void customLoad(PluginFolder folder, PluginTaskCallback callback) {

            }

            // A size of 0 and null backup and restore results mean callers must cope with a null
            // PluginTaskResult.
            @Override
            public long calculateBackupSize() {
                return 0;
            }

            @Override
            public PluginTaskResult backup(File dir) {
                return null;
            }

            @Override
            public PluginTaskResult restoreBackup(File dir) {
                return null;
            }

            @Override
            public void uploadLicense(PluginMarker marker, InputStream license, PluginTaskCallback callback) {

            }
        };
    }

    @SuppressWarnings("all")
    @Override
    public PluginTaskResultFactory getTaskResultFactory() {
        // Both methods return null, so success and failure cannot be told apart through this
        // factory.
        return new PluginTaskResultFactory() {
            @Override
            public PluginTaskResult success() {
                return null;
            }

            @Override
            public PluginTaskResult failed(PluginErrorCode code) {
                return null;
            }
        };
    }

    @Override
    public boolean isLoadByPlugin(Class<?> clazz) {
        // No class counts as plugin-loaded, because no plugin class loader exists here.
        return false;
    }

    @Override
    public void pretreatment(PluginPretreatmentConfig config) {

    }

    @Override
    public void functionRecorderDetected(PluginMarker plugin) {

    }

    @Override
    public void reload() {

    }

    @Override
    public void packingTimeProcessing(String dotClassFolderPath, String imgFolderPath, String pluginXMLPath) throws Exception {
        // Packing is the only operation that fails here: it throws an unchecked RuntimeException,
        // which PluginManager.packingTimeProcessing passes to its caller.
        throw new RuntimeException("Invalid bridge.");
    }
}
