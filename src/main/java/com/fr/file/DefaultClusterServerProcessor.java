package com.fr.file;

import com.fr.cluster.stable.ClusterState;
import com.fr.stable.fun.ClusterServerProcessor;

/**
 * Works out this node's role from cluster.xml alone: CLOSED unless the cluster is switched on and
 * both this node and a node flagged main are found; then LEADER for the main node, MEMBER for the
 * others. It must not ask ClusterHelperFactory, whose provider asks this processor.
 */
public class DefaultClusterServerProcessor implements ClusterServerProcessor {

    /**
     * The switch is checked first, so a closed cluster never looks up any node.
     */
    public ClusterState getClusterState() {
        ClusterConfigManager manager = ClusterConfigManager.getInstance();
        if (!manager.isUseCluster()) {
            return ClusterState.CLOSED;
        }
        ClusterService selfService = manager.resolveSelfServices();
        ClusterService mainService = manager.resolveMainServices();
        // A missing self or main node, or a main node not flagged main, leaves the node CLOSED
        // rather than giving it a role.
        if (selfService == null || mainService == null || !mainService.isMain()) {
            return ClusterState.CLOSED;
        }
        // Only the node that is itself flagged main leads; every other found node is a MEMBER.
        return selfService.isMain() ? ClusterState.LEADER : ClusterState.MEMBER;
    }

    public int currentAPILevel() {
        return 1;
    }

    /**
     * Below any processor a plugin brings.
     */
    public int layerIndex() {
        return -1;
    }
}
