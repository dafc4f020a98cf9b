/*
 * Declares the cluster settings that ClusterConfigManager supplies: service URLs and names, the
 * four flags, the public URL, and reloading from a stream.
 */
package com.fr.file;

import java.io.InputStream;

public interface ClusterConfigManagerProvider {

    /**
     * The interface's class name, under which ClusterConfigManager.getInstance registers its
     * instance with StableFactory.
     */
    String KEY = ClusterConfigManagerProvider.class.getName();

    String getServiceURL(String serviceName);

    String[] getAllServiceName();

    boolean isUseCluster();

    void setUseCluster(boolean useCluster);

    boolean isUseShare();

    void setUseShare(boolean share);

    boolean isSticky();

    void setSticky(boolean sticky);

    boolean isEncode();

    void setEncode(boolean encode);

    String getPublicURL();

    void setPublicURL(String publicURL);

    void readFromInputStream(InputStream is) throws Exception;
}
