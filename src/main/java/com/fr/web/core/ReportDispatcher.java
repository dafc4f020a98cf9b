package com.fr.web.core;

import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.FRException;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.stable.web.Weblet;
import com.fr.web.NoPrivilegeException;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The path of a request {@code ReportServer?op=<op>&cmd=<cmd>}: a session another cluster node owns
 * is answered by that node; else a plugin's command for op and cmd comes first, then the service
 * whose actionOP() is op (the registered ones, then the plugins');
 * without op the request names a template, which a weblet renders. Errors are written as the error
 * page, or as JSON for ajax requests.
 */
public class ReportDispatcher {

    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<String, Service>();

    private ReportDispatcher() {
    }

    /**
     * Registers services by their op; a later service for the same op replaces the earlier one.
     */
    public static void registerGroupService(Service[] services) {
        // A null array, null entries and services without an op are skipped.
        if (services == null) {
            return;
        }
        for (Service service : services) {
            if (service != null && service.actionOP() != null) {
                SERVICES.put(service.actionOP(), service);
            }
        }
    }

    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        try {
            // A null or empty op means the request names a template.
            if (StringUtils.isEmpty(op)) {
                dealWithWeblet(req, res);
                return;
            }
            String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
            String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
            // This is checked before any plugin or service, so a request for another node's
            // session never runs here.
            if (ClusterHelperFactory.getProvider().CheckClusterDispatch(req, res, sessionID, cmd)) {
                // the node that owns the session has answered
                return;
            }
            ExtraClassManagerProvider plugins = PluginModule.getAgent(PluginModule.ExtraCore);
            // Plugin commands need a non-empty cmd. Without one, the service lookup follows.
            if (plugins != null && StringUtils.isNotEmpty(cmd)) {
                RequestCMDReceiver receiver = plugins.getActionCMD(op, cmd);
                if (receiver != null) {
                    receiver.actionCMD(req, res);
                    return;
                }
            }
            Service service = findService(op, plugins);
            if (service == null) {
                postError(req, res, "Unknown op: " + op, null);
                return;
            }
            service.process(req, res, cmd, sessionID);
        } catch (NoPrivilegeException e) {
            // the privilege vote has answered the request
        } catch (FRException e) {
            // Ajax calls get a JSON error while nothing has been sent yet; all other cases get the
            // error page.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            if (isAjax(req) && !res.isCommitted()) {
                res.resetBuffer();
                HandlerMethodHelper.postErrorMessageWithJSONObject(req, res, e);
            } else {
                postError(req, res, e.getMessage(), e);
            }
        } catch (Throwable e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            // A Throwable without a message reports its class name instead.
            postError(req, res, e.getMessage() == null ? e.getClass().getName() : e.getMessage(), e);
        }
    }

    private static Service findService(String op, ExtraClassManagerProvider plugins) {
        // A registered service always wins. Plugin services are searched only when none is
        // registered for op, and the first match is used. op is never empty here.
        Service service = SERVICES.get(op);
        if (service == null && plugins != null) {
            Service[] services = plugins.getServices();
            for (int i = 0; services != null && i < services.length; i++) {
                if (op.equals(services[i].actionOP())) {
                    return services[i];
                }
            }
        }
        return service;
    }

    private static void dealWithWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Weblet weblet = WebletFactory.createWebletByRequest(req, res);
        // Null when the request names no template the factory can build.
        if (weblet == null) {
            postError(req, res, "No template or op given in the request.", null);
            return;
        }
        weblet.dealWeblet(req, res);
    }

    private static void postError(HttpServletRequest req, HttpServletResponse res, String message, Throwable e) {
        // Once committed, the headers and part of the body are already out, and resetBuffer would
        // throw IllegalStateException, so nothing more is written.
        if (res.isCommitted()) {
            return;
        }
        res.resetBuffer();
        if (isAjax(req)) {
            HandlerMethodHelper.postErrorMessageWithJSONObject(req, res, message, e);
        } else {
            HandlerMethodHelper.postErrorMessageOnPC(req, res, message, e);
        }
    }

    /**
     * The client's ajax calls (jQuery) send X-Requested-With.
     */
    private static boolean isAjax(HttpServletRequest req) {
        // A missing header gives false.
        return "XMLHttpRequest".equalsIgnoreCase(req.getHeader("X-Requested-With"));
    }
}
