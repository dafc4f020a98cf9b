package com.fr.web.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The serving nodes of the templates shared in the cluster, one ClusterShareInfo per template path.
 */
public class ReportShare4ClusterManager {

    private static final ReportShare4ClusterManager INSTANCE = new ReportShare4ClusterManager();

    private final Map<String, ClusterShareInfo> shareInfos = new ConcurrentHashMap<String, ClusterShareInfo>();

    private ReportShare4ClusterManager() {
    }

    public static ReportShare4ClusterManager getInstance() {
        return INSTANCE;
    }

    public ClusterShareInfo getClusterShareInfo(String bookPath) {
        // putIfAbsent keeps the first info when two threads ask at once, so every caller for a
        // path gets the same one. A null path throws.
        shareInfos.putIfAbsent(bookPath, new ClusterShareInfo());
        return shareInfos.get(bookPath);
    }
}
