package com.fr.web.core;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;

import java.util.HashMap;
import java.util.Map;

/**
 * Which cluster node serves one shared template, per set of parameters. The first node to ask
 * for a parameter set (or for a newer version of the template) serves it from then on, as long as
 * cluster.xml still lists that node; a name cluster.xml does not list gives the main node.
 */
public class ClusterShareInfo {

    private final Map<Map, Share> shares = new HashMap<Map, Share>();

    /**
     * @param sn     name of the node asking
     * @param params the report parameters
     * @param vt     the version of the template the asking node has
     * @return the name of the node that serves the template with these parameters
     */
    public synchronized String getServiceName(String sn, Map params, long vt) {
        // A copy, so later changes to the caller's map cannot change a stored key.
        Map key = new HashMap(params);
        Share share = shares.get(key);
        ClusterConfigManager configManager = ClusterConfigManager.getInstance();
        // A new serving node is chosen when none is recorded, when the asker has a strictly newer
        // version, or when cluster.xml no longer lists the recorded node. An equal version keeps
        // the old node.
        if (share == null || vt > share.version || configManager.getService(share.serviceName) == null) {
            share = new Share(configManager.getService(sn) != null ? sn : mainServiceName(configManager, sn), vt);
            shares.put(key, share);
        }
        return share.serviceName;
    }

    private static String mainServiceName(ClusterConfigManager configManager, String sn) {
        ClusterService main = configManager.resolveMainServices();
        // With no main service, the asking name is returned unchanged.
        return main == null ? sn : main.getServiceName();
    }

    private static class Share {
        private final String serviceName;
        private final long version;

        Share(String serviceName, long version) {
            this.serviceName = serviceName;
            this.version = version;
        }
    }
}
