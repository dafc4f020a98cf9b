package com.fr.web;

import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.stable.ClusterState;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.ComparatorUtils;
import com.fr.general.http.HttpClient;
import com.fr.stable.StringUtils;
import com.fr.web.cluster.ClusterManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends a request on to the cluster node that owns its session. In a cluster a session ID starts
 * with the name of the node that made it and "_" (see ClusterManager.clusterHelp).
 */
public class ClusterHelper {

    /**
     * Set on a forwarded request to the name of the node that forwarded it; such a request is
     * never forwarded again.
     */
    public static final String REDIRECT_FROM = "__redirect_from";

    private ClusterHelper() {
    }

    /**
     * When the session belongs to another configured node, runs the command there and writes its
     * answer to res; returns true then. Returns false when the request is to be served here.
     */
    public static boolean CheckClusterDispatch(HttpServletRequest req, HttpServletResponse res, String sessionID, String cmdName) throws IOException {
        // Served here when the cluster is closed or there is no session. It is also served here
        // when the request was already forwarded; that check stops two nodes from passing a
        // request back and forth.
        if (ClusterHelperFactory.getProvider().getClusterState() == ClusterState.CLOSED
                || StringUtils.isBlank(sessionID) || req.getParameter(REDIRECT_FROM) != null) {
            return false;
        }
        int index = sessionID.indexOf('_');
        ClusterService self = ClusterManager.getInstance().getSelfService();
        // No '_', or a '_' at the very start, means there is no owner: "node1_abc" gives owner
        // "node1", "_abc" none.
        if (index <= 0 || self == null) {
            return false;
        }
        String owner = sessionID.substring(0, index);
        ClusterConfigManager configManager = ClusterConfigManager.getInstance();
        // Sessions of this node, and owners missing from the configuration, are served here.
        if (ComparatorUtils.equals(owner, self.getServiceName()) || configManager.getService(owner) == null) {
            return false;
        }
        HashMap<String, String> parameters = new HashMap<String, String>();
        // getParameter keeps only the first value of a parameter that appears several times.
        for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            parameters.put(name, req.getParameter(name));
        }
        if (StringUtils.isNotEmpty(cmdName)) {
            // A given cmdName replaces any cmd the request carried.
            parameters.put("cmd", cmdName);
        }
        // Marks the request, so the owner serves it itself instead of forwarding it again.
        parameters.put(REDIRECT_FROM, self.getServiceName());
        HttpClient client = new HttpClient(configManager.getServiceURL(owner), parameters);
        try {
            int code = client.getResponseCode();
            // -1 means the owner gave no response code; the request is then served here instead.
            if (code == -1) {
                return false;
            }
            res.setStatus(code);
            String contentType = client.getHeaderField("Content-Type");
            if (contentType != null) {
                res.setContentType(contentType);
            }
            // Only a 200 answer's body is copied; other statuses go back with the status and
            // content type only.
            if (code == HttpServletResponse.SC_OK) {
                OutputStream out = res.getOutputStream();
                out.write(client.getResponseBytes());
                out.flush();
            }
            return true;
        } finally {
            // Runs even when writing to res throws.
            client.release();
        }
    }
}
