package com.fr.stable.fun;

import com.fr.cluster.stable.ClusterState;
import com.fr.stable.fun.mark.Immutable;

/**
 * Decides this node's cluster role; a plugin may supply one under the tag "ClusterServerProcessor".
 */
public interface ClusterServerProcessor extends Immutable {

    /**
     * The role this node should take, as this processor decides it.
     */
    ClusterState getClusterState();
}
