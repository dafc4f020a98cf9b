/*
 * Holds the process-wide ClusterHelperProvider, which starts as the inert EMPTY one;
 * registerProvider ignores null, so getProvider never returns null.
 */
package com.fr.cluster.stable;

/**
 * 对外提供ClusterHelperProvider的拿取入口
 */
public class ClusterHelperFactory {

    private static ClusterHelperProvider provider = ClusterHelperProvider.EMPTY;

    public ClusterHelperFactory() {
    }

    public static ClusterHelperProvider getProvider() {
        return provider;
    }

    public static void registerProvider(ClusterHelperProvider provider) {

        if (provider != null) {
            ClusterHelperFactory.provider = provider;
        }
    }
}
