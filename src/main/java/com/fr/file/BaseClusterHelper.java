/*
 * Static facade that forwards each call to the provider returned by
 * BaseClusterHelperInstance.getInstance(), so callers need no instance; the first call initialises
 * that singleton, which registers itself with ClusterHelperFactory.
 */
package com.fr.file;

import com.fr.cluster.stable.ClusterState;

public class BaseClusterHelper {

    /**
     * Same integer codes as in BaseClusterHelperInstance for the closed, member and leader states.
     */
    public static final int CLUSTER_CLOSED = -1;
    public static final int CLUSTER_MEMBER = 0;
    public static final int CLUSTER_LEADER = 1;


    public static void addManagerReinitListener(ClusterReinitListener listener) {
        BaseClusterHelperInstance.getInstance().addManagerReinitListener(listener);
    }

    public static void fireManagerReinitListener() {
        BaseClusterHelperInstance.getInstance().fireManagerReinitListener();
    }


    public static ClusterState getClusterState() {
        return BaseClusterHelperInstance.getInstance().getClusterState();
    }


    public static String getMainServiceIP() {
        return BaseClusterHelperInstance.getInstance().getMainServiceIP();
    }

    /**
     * Returns the address stored on the first call, unlike exeGetLocalIP, which scans the
     * interfaces again on each call.
     */
    public static final String getLocalIP() throws Exception {
        return BaseClusterHelperInstance.getInstance().getLocalIP();
    }

    public static String exeGetLocalIP() {
        return BaseClusterHelperInstance.getInstance().exeGetLocalIP();

    }

}
