/*
 * Answers the fr_cluster op by passing cmd, with a blank cmd turned into self_info, to
 * WebActionsDispatcher, which picks one of three receivers. Each receiver writes HTML through the
 * response's writer, then flushes and closes it. The printing and the call to another node come
 * from AbstractClusterAction.
 */
package com.fr.web.core.handlers;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.persist.AbstractClusterAction;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_cluster: the cluster diagnostics of this node, as HTML. cmd=self_info (also without cmd)
 * prints this node's service, cmd=main_info the main service, and
 * cmd=test_service&amp;serviceName=..&amp;testCmd=.. runs fr_cluster's testCmd on that node and prints
 * its answer.
 */
public class ClusterActionService extends NoSessionIDService {

    /**
     * The dispatcher matches these by getCMD() ignoring case; a cmd none of them answers throws
     * IllegalArgumentException, which the request dispatcher writes as an error page.
     */
    private RequestCMDReceiver[] actions = new RequestCMDReceiver[]{
            new SelfInfoAction(), new MainInfoAction(), new TestServiceAction()
    };

    public String actionOP() {
        return ClusterManager.ACTIONOP;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception {
        // For example "", "  " or no cmd at all all run SelfInfoAction.
        WebActionsDispatcher.dealForActionCMD(req, res, StringUtils.isBlank(cmd) ? SelfInfoAction.CMD : cmd, actions);
    }

    private static class SelfInfoAction extends AbstractClusterAction {
        /**
         * Shared as the default both for a missing cmd here and for a missing testCmd in
         * TestServiceAction.
         */
        private static final String CMD = "self_info";

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            printSelfServiceInfo(writer);
            writer.flush();
            // Closing the writer ends the response body.
            writer.close();
        }

        public String getCMD() {
            return CMD;
        }
    }

    private static class MainInfoAction extends AbstractClusterAction {

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            printMainShareServiceInfo(writer);
            writer.flush();
            writer.close();
        }

        public String getCMD() {
            return "main_info";
        }
    }

    private static class TestServiceAction extends AbstractClusterAction {

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            String name = WebUtils.getHTTPRequestParameter(req, "serviceName");
            // A name the cluster configuration does not know gets the red message instead of a
            // call to another node.
            ClusterService service = ClusterConfigManager.getInstance().getService(name);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            if (service == null) {
                writer.print("<font color='red'>No Service: " + name + "</font>");
            } else {
                String testCmd = WebUtils.getHTTPRequestParameter(req, "testCmd");
                // The other node's answer is printed as it comes back; a blank testCmd asks it for
                // its own self_info.
                writer.print(testOtherClusterService(service, StringUtils.isBlank(testCmd) ? SelfInfoAction.CMD : testCmd));
            }
            writer.flush();
            writer.close();
        }

        public String getCMD() {
            return "test_service";
        }
    }
}
