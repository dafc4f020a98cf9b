package com.fr.base;

import com.fr.data.impl.Connection;

/**
 * The server settings other parts read through ManagerFactory.getConfigProvider().
 */
public interface ConfigProvider {

    /**
     * The path the report servlet is mapped to, e.g. "ReportServer".
     */
    String getServletMapping();

    Connection getPlatformConnection();
}
