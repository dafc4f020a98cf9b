package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.ConfigManagerFactory;
import com.fr.base.ConfigManagerInstanceProxy;
import com.fr.base.ConfigManagerProvider;
import com.fr.base.EmailConf;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.file.BaseClusterHelperInstance;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.InterInterceptorImpl;
import com.fr.general.ModuleContext;
import com.fr.plugin.conversion.PluginConversionModule;
import com.fr.plugin.manage.PluginManager;
import com.fr.record.DBRecordXManager;
import com.fr.script.Calculator;
import com.fr.stable.web.ServletContext;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ServerEnv;
import com.fr.web.utils.ThreadLocalUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The start of the program: mapped to /ReportServer in web.xml, it sets up the env under WEB-INF,
 * starts the modules and hands every request to the dispatcher.
 */
public class ReportServlet extends HttpServlet {

    private static final String BASE_MODULE = "com.fr.module.BaseModule";

    private ServerEnv env;

    @Override
    public void init() throws ServletException {
        super.init();
        javax.servlet.ServletContext context = getServletContext();

        // The env is created first. If its constructor throws, init fails and destroy later finds
        // env null.
        env = new ServerEnv(context);
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
        FRContext.getLogger().info("Env: " + env.getPath() + (env.isPackDeploy() ? " (packed war)" : ""));
        // the server settings of the env's config.xml, with its mail settings
        EmailConf.setEmailClass(EmailManager.class);
        ConfigManagerFactory.registerConfigManagerProxy(new ConfigManagerInstanceProxy() {
            public ConfigManagerProvider getInstance() {
                return ConfigManager.getInstance();
            }
        });
        ServletContext.fireServletStartListener();
        // the localised texts: the provider registers itself when first used, the plugin interceptor when asked
        Inter.getSupportLocaleMap();
        InterInterceptorImpl.register();

        PluginManager.registerEnvListener();
        GeneralContext.fireEnvChangeListener();
        FRContext.getLogger().info("Plugin listeners registered.");

        // the cluster helper registers itself on load; the cache and function managers the
        // modules start ask it for their cluster role
        BaseClusterHelperInstance.getInstance();
        FRContext.getLogger().info("Cluster helper loaded.");

        // Any Throwable from the modules is caught, so init still completes and the servlet stays
        // deployed. The record manager is then skipped too.
        try {
            ModuleContext.startModule(BASE_MODULE);
            ModuleContext.startFinish();
            // operation and error records go to the log database
            FRLogger.getLogger().initRecord(DBRecordXManager.createManager());
        } catch (Throwable e) {
            // a module that fails to start is logged; the server still answers (with error pages)
            FRContext.getLogger().error("Modules did not start: " + e.getMessage(), e);
        }
        // old-format plugin folders: after the modules, whose texts the restart page shows
        PluginConversionModule.getInstance().init(context).execute();
        FRContext.getLogger().info("ReportServer started.");
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            // This runs for every request method, before the restart check and before the
            // dispatcher.
            ClusterManager.getInstance().initClusterServiceConfig(req);
            saveRequestVariables(req);
            String op = WebUtils.getHTTPRequestParameter(req, "op");
            // While a restart is pending, intercepted ops get the restart page and no doGet or
            // doPost runs.
            if (RestartReminder.getInstance().isIntercept(op)) {
                RestartReminder.getInstance().showRestartMessageOnBrowser(res);
                return;
            }
            super.service(req, res);
        } finally {
            // Container threads are pooled. Without this, this request's thread-saved values would
            // reach the next request on the same thread, even after an exception.
            ThreadLocalUtils.clear();
        }
    }

    /**
     * The server variables the templates and scripts of this request use (${servletURL} ...);
     * ThreadLocalUtils.clear() drops them after the request.
     */
    private static void saveRequestVariables(HttpServletRequest req) {
        Calculator.putThreadSavedParameter("servletURL", WebUtils.createServletURL(req));
        Calculator.putThreadSavedParameter("serverURL", req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort());
        Calculator.putThreadSavedParameter("contextPath", req.getContextPath());
        Calculator.putThreadSavedParameter("session_heart_beat", ConfigManagerFactory.getProviderInstance().isSendHeartBeat());
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) {
        ReportDispatcher.dealWithRequest(req, res);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse res) {
        ReportDispatcher.dealWithRequest(req, res);
    }

    /**
     * Lets browsers keep the emb resources (JS, CSS) until they change; a cmd (refresh) always runs.
     * In whole seconds, as HttpServlet compares it with the If-Modified-Since date.
     */
    @Override
    protected long getLastModified(HttpServletRequest req) {
        // Only GET and HEAD ask for this. -1 means unknown, so HttpServlet always runs doGet. A
        // request with cmd must never get a cached answer.
        if ("emb".equals(WebUtils.getHTTPRequestParameter(req, "op")) && WebUtils.getHTTPRequestParameter(req, "cmd") == null) {
            long modified = ResourcesModifyManager.getInstance().getEmbLastModified(WebUtils.getHTTPRequestParameter(req, "resource"));
            // Negative times pass through unchanged. Otherwise milliseconds drop to whole seconds:
            // 12345 becomes 12000. Unrounded, 12345 would always be newer than a header value of
            // 12000, and no 304 would ever be sent.
            return modified < 0 ? modified : modified / 1000 * 1000;
        }
        return -1;
    }

    @Override
    public void destroy() {
        FRContext.getLogger().info("ReportServer stops.");
        // env is null when its constructor failed in init.
        if (env != null) {
            env.doWhenServerShutDown();
        }
        // The modules stop after the env's shutdown work.
        ModuleContext.stopModules();
        super.destroy();
    }
}
