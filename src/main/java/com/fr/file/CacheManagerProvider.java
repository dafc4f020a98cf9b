/*
 * Contract for a cache manager that can be used either as the local CacheManager or through an RPC
 * proxy to the main server's instance, which is how cluster members obtain it; the proxy is
 * requested for CacheManager.class and cast to this type.
 */
package com.fr.file;

import com.fr.cache.CacheConfiguration;
import com.fr.cache.FRCache;
import com.fr.data.impl.Connection;
import com.fr.general.data.DataModel;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;

public interface CacheManagerProvider extends RemoteXMLFileManagerProvider {

    void doWhenSignOutEnv ();

    String fileName ();

    /**
     * CacheManager narrows the return type to AbstractDBDataModel.
     */
    DataModel get (Connection conn, String query, long appendTime);

    File getCacheDirectory ();

    /**
     * storeProcedure is typed Object; the implementation casts it to StoreProcedure, so any other
     * type fails with ClassCastException.
     */
    Object[] getProcedureDataModel (Connection conn, String query, Object storeProcedure,
                                    CalculatorProvider provider);

    int getMaxMemSize ();

    void setMaxMemSize (int maxMemSize);

    CacheConfiguration getDbConfig ();

    void setDbConfig (CacheConfiguration dbConfig);

    CacheConfiguration getCptConfig ();


    void setAlwaysReloadTpl (boolean alwaysReload);

    boolean isAlwaysReloadTpl ();

    FRCache createDBCache ();

    void readXML (XMLableReader reader);

    void writeXML (XMLPrintWriter writer);

    void shutdown ();

}
