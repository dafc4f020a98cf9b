package com.fr.cache;

import com.fr.data.impl.Connection;
import com.fr.general.data.DataModel;

import java.io.File;

/**
 * The server's result cache as lower layers see it (registered in ManagerFactory).
 */
public interface CacheProvider {

    /**
     * The folder for the server's cache files; made when first asked for.
     */
    File getCacheDirectory();

    /**
     * The result of the query on the connection, from the cache while it holds it.
     */
    DataModel get(Connection conn, String query, long appendTime);
}
