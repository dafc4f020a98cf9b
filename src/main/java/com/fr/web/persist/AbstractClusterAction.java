/*
 * Writes HTML fragments that describe this cluster node and the main shared-folder node, and
 * probes another node over HTTP with a cluster command.
 */
package com.fr.web.persist;

import com.fr.base.ConfigManagerFactory;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.http.HttpClient;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.ActionNoSessionCMD;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

public abstract class AbstractClusterAction extends ActionNoSessionCMD {

    protected static void printSelfServiceInfo(PrintWriter out) {
        ClusterService self = ClusterManager.getInstance().getSelfService();
        // When this node is not found, the local IP and port are printed in red instead.
        if (self != null) {
            out.print("SELF:<br/>");
            out.print("ServiceName:" + self.getServiceName() + "<br/>");
            out.print("IP:" + self.getIp() + "<br/>");
            out.print("PORT:" + self.getPort() + "<br/>");
            out.print("WebAppName:" + self.getWebAppName() + "<br/>");
            out.print("<br/>");

        } else {
            out.print("<font color='red'>");
            out.print("Can not find Own Service Info. <br/>LocalIP:" + ClusterManager.getInstance().getLocalIp() + "<br/>LocalPort:" + ClusterManager.getInstance().getLocalPort() + "<br/>");
            out.print("</font><br/>");
        }
    }

    protected static void printMainShareServiceInfo(PrintWriter out) {
        //是否使用了共享文件夹
        if (ClusterConfigManager.getInstance().isUseShare()) {
            ClusterService mainService = ClusterManager.getInstance().getMainService();

            out.print("<font color='blue'>Main Service Name: " + (mainService == null ? null : mainService.getServiceName()) + "<br/></font>");
            
        }
    }

    protected static String testOtherClusterService(ClusterService service, String cmd) throws IOException {
        // The target url joins the service's ip, port and web app name with this server's servlet
        // mapping, and the request carries op=fr_cluster plus the given cmd.
        String url = "http://" + service.getIp() + ":" + service.getPort() + "/" + service.getWebAppName() + "/" + ConfigManagerFactory.getProviderInstance().getServletMapping();
        HashMap parameters = new HashMap();
        parameters.put("op", "fr_cluster");
        parameters.put("cmd", cmd);
        HttpClient client = new HttpClient(url, parameters);
        int responseCode = client.getResponseCode();
        // Only a 200 reads the body, and the client is released even if reading fails. Any other
        // status comes back as text, so 404 gives "404", and callers must tell a body from a code
        // themselves.
        if (responseCode == 200) {
            try {
                return client.getResponseText();
            } finally {
                client.release();
            }
        } else {
            return "" + responseCode;
        }
    }
}
