/*
 * Declares what the engine asks of a cluster provider: reinit listeners, cluster state,
 * main-service and local IPs, and request dispatch. EMPTY is the stand-alone fallback: it drops
 * listeners, reports CLOSED, returns empty IP strings and says clustering is off.
 */
package com.fr.cluster.stable;

import com.fr.file.ClusterReinitListener;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ClusterHelperProvider {

    /**
     * Every method here is inert; clusterHelp hands info back unchanged and CheckClusterDispatch
     * returns false, which is what callers get from ClusterHelperFactory until another provider is
     * registered.
     */
    ClusterHelperProvider EMPTY = new ClusterHelperProvider() {
        public void addManagerReinitListener(ClusterReinitListener listener) {
        }

        public void fireManagerReinitListener() {
        }

        public ClusterState getClusterState() {
            return ClusterState.CLOSED;
        }

        public String getMainServiceIP() {
            return "";
        }

        public String getLocalIP() throws Exception {
            return "";
        }

        public String exeGetLocalIP() {
            return "";
        }

        public boolean isUseCluster() {
            return false;
        }

        public String clusterHelp(String info) {
            return info;
        }

        public boolean CheckClusterDispatch(HttpServletRequest req, HttpServletResponse res, String sessionID, String cmdName) throws IOException {
            return false;
        }
    };

    void addManagerReinitListener(ClusterReinitListener listener);

    void fireManagerReinitListener();

    ClusterState getClusterState();

    String getMainServiceIP();

    String getLocalIP() throws Exception;

    String exeGetLocalIP();

    boolean isUseCluster();

    String clusterHelp(String info);

    boolean CheckClusterDispatch(HttpServletRequest req, HttpServletResponse res, String sessionID, String cmdName) throws IOException;

}
