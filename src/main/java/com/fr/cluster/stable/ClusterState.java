/*
 * Enumerates the three cluster states, closed, member and leader, each carrying a localized
 * description that toString returns.
 */
package com.fr.cluster.stable;

import com.fr.locale.InterProviderFactory;
import com.fr.stable.ClusterStateProvider;

/**
 * 集群状态枚举, 集群关闭, 集群环境中做领导, 集群环境中做组员
 *
 */
public enum ClusterState implements ClusterStateProvider {

    /**
     * Descriptions are looked up once, when the enum class initializes, so they come from whatever
     * locale provider is in place at that moment.
     */
    CLOSED(InterProviderFactory.getProvider().getLocText("FR-Engine_Cluster-Close")),
    MEMBER(InterProviderFactory.getProvider().getLocText("FR-Engine_Cluster-Member")),
    LEADER(InterProviderFactory.getProvider().getLocText("FR-Engine_Cluster-Leader"));

    private String description;

    private ClusterState(String description) {
        this.description = description;
    }

    public String toString() {
        return this.description;
    }
}
