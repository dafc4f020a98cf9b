package com.fr.stable;

/**
 * The role this node plays in a cluster (implemented by com.fr.cluster.stable.ClusterState).
 */
public interface ClusterStateProvider {
}
