/*
 * Keeps cached database query results and stored-procedure results in an FRCache, together with
 * cache settings read from and written to cache.xml. One static provider is built lazily by
 * getProviderInstance: a cluster leader or standalone server creates a local instance and calls
 * readXMLFile, while a cluster member gets an RPC proxy to the main server's instance. Static
 * listeners clear that provider on environment change, delete the ServerSvgs folder on sign-out,
 * shut the cache down on servlet stop, and swap in synced data. Cached data models are destroyed
 * through a cache listener when they are removed or expire, or when the cache is disposed.
 */
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.cache.CacheConfiguration;
import com.fr.cache.CacheEventAdapter;
import com.fr.cache.CacheException;
import com.fr.cache.CacheProvider;
import com.fr.cache.FRCache;
import com.fr.cache.MemoryStore;
import com.fr.cache.Status;
import com.fr.cache.Unity;
import com.fr.cluster.rpc.RPC;
import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.stable.ClusterState;
import com.fr.cluster.sync.PrepareCallback;
import com.fr.cluster.sync.Sync;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.ManagerFactory;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.EnvSignOutListener;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class CacheManager extends XMLFileManager implements CacheProvider, CacheManagerProvider {

    private static final String CACHE_FILE_NAME = "cache.xml";
    /**
     * Holds a local CacheManager or, on a cluster member, an RPC proxy; envChanged resets it to
     * null so that the next getProviderInstance call rebuilds it.
     */
    private static CacheManagerProvider cacheManager = null;

    private Thread shutdownHook;
    /**
     * Lifecycle flag; shutdown checks it so that a second call does nothing.
     */
    private Status status;


    static {
        // An environment switch drops the provider, so it is rebuilt from the new environment's
        // settings on next access.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {

            @Override
            public void envChanged() {
                CacheManager.envChanged();
            }
        });

        // On sign-out, removes the ServerSvgs folder inside the cache directory;
        // getProviderInstance builds the provider first if it was null.
        GeneralContext.addEnvSignOutListener(new EnvSignOutListener() {
            @Override
            public void envExited() {
                CacheManager.getProviderInstance().doWhenSignOutEnv();
            }
        });

        // When the servlet stops, disposes the cache and deletes the cache directory, but only if
        // a provider exists.
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStop() {
                if (cacheManager != null) {
                    cacheManager.shutdown();
                }
            }
        });

        // When cluster sync delivers data for cache.xml, the delivered object replaces the
        // provider directly, without a file read.
        Sync.register(CACHE_FILE_NAME, new PrepareCallback() {
            @Override
            public void done(Object data) {
                cacheManager = (CacheManager) data;
            }
        });
    }

    /**
     * Casts the shared provider to the concrete class; see getProviderInstance for how that
     * provider is chosen.
     */
    public synchronized static CacheManager getInstance() {
        return (CacheManager) getProviderInstance();
    }

    /**
     * Builds the provider on first use. isClusterMember assigns it as a side effect; on a member
     * the proxy is returned at once without readXMLFile, while a leader or standalone instance
     * then calls readXMLFile, whose fileName is cache.xml.
     */
    public synchronized static CacheManagerProvider getProviderInstance() {
        if (cacheManager == null) {
            if (isClusterMember()) {
                return cacheManager;
            }

            cacheManager.readXMLFile();
        }
        return cacheManager;
    }

    /**
     * Despite returning a boolean, this assigns cacheManager in every case: LEADER creates a local
     * instance and exposes it as an RPC skeleton, MEMBER fetches a proxy bound to the main service
     * IP and returns true, and CLOSED or any other state creates a plain local instance.
     */
    private synchronized static boolean isClusterMember() {
        ClusterState cs = ClusterHelperFactory.getProvider().getClusterState();
        switch (cs) {
            case LEADER:
                cacheManager = new CacheManager();
                RPC.registerSkeleton(cacheManager);
                break;
            case MEMBER:
                String mainIP = ClusterHelperFactory.getProvider().getMainServiceIP();
                cacheManager = (CacheManagerProvider) RPC.getProxy(CacheManager.class, mainIP);
                return true;
            default:
                cacheManager = new CacheManager();
        }
        return false;
    }

    @Override
    public void readFromInputStream(InputStream inputstream) throws Exception {
        // Reads into a fresh instance, so if readInputStreamXML throws, the line that replaces
        // cacheManager is never reached and the current provider stays in place.
        CacheManager tmpCacheManager = new CacheManager();
        XMLTools.readInputStreamXML(tmpCacheManager, inputstream);
        cacheManager = tmpCacheManager;
        //设置写入ManagerFactory内存中，以便bi等其他地方使用
        ManagerFactory.registerCacheProvider(tmpCacheManager);
        // Writes the newly loaded provider back through the environment.
        GeneralContext.getEnvProvider().writeResource(cacheManager);
    }


    /**
     * Clearing the reference makes the next getProviderInstance call build a fresh provider.
     */
    private synchronized static void envChanged() {
        cacheManager = null;
    }

    /**
     * Private, so instances are made only inside this class. createDBCache reads dbConfig, which
     * its field initializer has already set, because instance initializers run before the
     * constructor body.
     */
    private CacheManager() {
        status = Status.STATUS_UNINITIALISED;
        status = Status.STATUS_ALIVE;
        db_cache = createDBCache();
    }

    @Override
    public void doWhenSignOutEnv() {
        // Calling getCacheDirectory creates the default cache directory first if none was set.
        StableUtils.deleteFile(new File(StableUtils.pathJoin(getCacheDirectory().getPath(), "ServerSvgs")));
    }

    /**
     * 文件全名
     *
     * @return 文件名
     */
    @Override
    public String fileName() {
        return CACHE_FILE_NAME;
    }

    /**
     * Marker type that makes cache keys Serializable.
     */
    private interface PoolKey extends Serializable {

    }
    /**
     * Set lazily by getCacheDirectory or from the Basic tag of cache.xml; null means the default
     * folder has not been resolved yet.
     */
    private File cacheDirectory = null;
    /**
     * In bytes: 4 * 1024 * 1024 = 4194304. Read from and written to the Basic tag.
     */
    private int maxMemSize = 4 * 1024 * 1024; // 默认占用4M内存做为缓存池.

    /**
     * createDBCache passes this object to the FRCache it builds.
     */
    private CacheConfiguration dbConfig = new CacheConfiguration();

    private CacheConfiguration cptConfig = new CacheConfiguration();

    /**
     * Holds query results under DBKey and procedure results under DBKey4Procedure.
     */
    private FRCache db_cache;

    /**
     * Written as the AlwaysReloadTpl element.
     */
    private boolean alwaysReloadTpl = true;// 默认是，每次都重新加载模板

    /**
     * Looks up by connection and SQL text. A missing entry, or one whose isCheckRowOver is false,
     * is rebuilt with createCacheableDBResultSet using appendTime and stored under the same key,
     * replacing the old entry. Only the rebuild holds the instance lock and the lookup does not,
     * so concurrent misses each rebuild in turn.
     */
    public AbstractDBDataModel get(Connection conn, String query, long appendTime) {
        DBKey dbKey = new DBKey(conn, query);

        AbstractDBDataModel dataModel = (AbstractDBDataModel) db_cache.getObject(dbKey);
        boolean needReload = (dataModel == null || !dataModel.isCheckRowOver());
        if (needReload) {
            synchronized (this) {
                FRLoggerFactory.getLogger().info("SQL: " + query);
                dataModel = DBTableData.createCacheableDBResultSet(conn, query, appendTime);
                db_cache.put(dbKey, dataModel);
            }
        } else {
            FRLoggerFactory.getLogger().info(
                    InterProviderFactory.getProvider().getLocText("FR-Engine_getDataFromCache") + query);
        }
        return dataModel;
    }

    @Override
    public Object[] getProcedureDataModel(Connection conn, String query, Object storeProcedure,
                                          CalculatorProvider provider) {
        // The whole lookup-or-load runs under the instance lock. The key combines connection, SQL
        // and the evaluated IN parameter values, so the same procedure called with different
        // arguments gets separate entries; a null or empty result array counts as a miss.
        synchronized (this) {
            DBKey4Procedure dbKey = new DBKey4Procedure(conn, query, createStoreProcedureParas((StoreProcedure) storeProcedure, provider));
            ProcedureDataModel[] dataModel = (ProcedureDataModel[]) db_cache.getObject(dbKey);
            if (dataModel == null || dataModel.length <= 0) {
                FRLoggerFactory.getLogger().info("SQL: " + query);
                dataModel = ((StoreProcedure) storeProcedure).creatCacheableDataModel(provider, true);
                // Stores under a newly built key, so the IN parameters are evaluated a second
                // time.
                db_cache.put(new DBKey4Procedure(conn, query, createStoreProcedureParas((StoreProcedure) storeProcedure, provider)), dataModel);
            } else {
                FRLoggerFactory.getLogger().info(
                        InterProviderFactory.getProvider().getLocText("FR-Engine_getDataFromCache") + query);
            }
            return dataModel;
        }

    }

    /**
     * Builds a name-to-value map of the procedure's IN parameters after processParameters. Values
     * that canBeFormula are evaluated with the calculator, and a parameter whose evaluation fails
     * is logged and left out of the map. A null procedure yields an empty map.
     */
    private Map<String, Object> createStoreProcedureParas(StoreProcedure ps, CalculatorProvider calculator) {
        Map<String, Object> values = new HashMap<String, Object>();
        if (ps != null) {
            for (Parameter parameter : Parameter.providers2Parameter(
                    Calculator.processParameters(calculator, ps.get_IN_Parameters()))) {
                Object name = parameter.getName(), value = parameter.getValue();
                if (StableUtils.canBeFormula(value)) {
                    try {
                        value = calculator.eval(value.toString());
                        values.put(name.toString(), value);
                    } catch (UtilEvalError e) {
                        FRLoggerFactory.getLogger().error(e.getMessage(), e);
                    }

                } else {
                    values.put(name.toString(), value);
                }
            }
        }

        return values;
    }

    /**
     * On the first call, resolves the default folder and creates it; a failure to create it
     * becomes an unchecked RuntimeException. A directory set from cache.xml skips this block, so
     * here it is neither created nor marked deleteOnExit.
     */
    public File getCacheDirectory() {
        if (cacheDirectory == null) {
            cacheDirectory = getApplicationDefaultCacheFolder();
            try {
                StableUtils.mkdirs(cacheDirectory);
            } catch (Exception e) {
                throw new RuntimeException("Can't create or access the directory: "
                        + cacheDirectory + ", please check your Permissions.", e);
            }
            // 虚拟机退出时删除缓存目录
            this.cacheDirectory.deleteOnExit();
        }
        return this.cacheDirectory;
    }

    private void setCacheDirectory(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public int getMaxMemSize() {
        return maxMemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    public void setDbConfig(CacheConfiguration dbConfig) {
        this.dbConfig = dbConfig;
    }

    public CacheConfiguration getCptConfig() {
        return cptConfig;
    }

    public void setAlwaysReloadTpl(boolean alwaysReload) {
        this.alwaysReloadTpl = alwaysReload;
    }

    public boolean isAlwaysReloadTpl() {
        return alwaysReloadTpl;
    }


    /**
     * Builds a new FRCache from dbConfig and attaches a listener that calls tryDestroy on any
     * AbstractDBDataModel value. Procedure result arrays are never instances of that class, so
     * they are skipped. A failure in tryDestroy is rethrown as CacheException.
     */
    public FRCache createDBCache() {
        FRCache db_cache = new FRCache(dbConfig);
        db_cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
            public void notifyElementRemoved(FRCache cache, Unity element) throws CacheException {
                Object object = element.getObjectValue();
                if (object instanceof AbstractDBDataModel) {
                    AbstractDBDataModel dataModel = (AbstractDBDataModel) object;
                    try {
                        dataModel.tryDestroy();
                    } catch (Exception e) {
                        throw new CacheException(e.getMessage(), e);
                    }
                }
            }

            public void notifyElementExpired(FRCache cache, Unity element) {
                Object object = element.getObjectValue();
                if (object instanceof AbstractDBDataModel) {
                    AbstractDBDataModel dataModel = (AbstractDBDataModel) object;
                    try {
                        dataModel.tryDestroy();
                    } catch (Exception e) {
                        throw new CacheException(e.getMessage(), e);
                    }
                }
            }

            public void dispose() {
                // Refers to the local cache built above, which shadows the field of the same name.
                MemoryStore memoryStore = db_cache.getStore();
                Object[] objects = memoryStore.getKeyArray();
                for (int i = 0; i < objects.length; i++) {
                    Object object = memoryStore.get(objects[i]).getObjectValue();
                    if (object instanceof AbstractDBDataModel) {
                        AbstractDBDataModel dataModel = (AbstractDBDataModel) object;
                        try {
                            dataModel.tryDestroy();
                        } catch (Exception e) {
                            throw new CacheException(e.getMessage(), e);
                        }
                    }
                }
            }
        });
        return db_cache;
    }

    /**
     * 读取cache.xml文件
     *
     * @param reader XMLableReader
     * @see com.fr.stable.xml.XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // Handles only child nodes and ignores unknown tags. A non-numeric maxMemSize makes
        // Integer.parseInt throw NumberFormatException.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("XMLVersion")) {
                String txt = reader.getElementValue();
                if (txt != null) {
                    reader.setXmlVersionByString(txt);
                }
            } else if ("Basic".equals(tagName)) {
                String tmpStr = reader.getAttrAsString("cacheDirectory", null);
                if (tmpStr != null) {
                    setCacheDirectory(new File(tmpStr));
                }
                tmpStr = reader.getAttrAsString("maxMemSize", null);
                if (tmpStr != null) {
                    setMaxMemSize(Integer.parseInt(tmpStr));
                }
            } else if ("DBConfig".equals(tagName)) {
                // Reads into the existing config when there is one; otherwise reads into a new one
                // that replaces the null field.
                if (dbConfig == null) {
                    CacheConfiguration c2 = new CacheConfiguration();
                    reader.readXMLObject(c2);
                    setDbConfig(c2);
                } else
                    reader.readXMLObject(getDbConfig());

            } else if ("AlwaysReloadTpl".equals(tagName)) {
                // Any text other than true, ignoring case, gives false, and so does a missing
                // value.
                setAlwaysReloadTpl(Boolean.valueOf(reader.getElementValue()).booleanValue());
            } else if ("CPTConfig".equals(tagName)) {
                if (getCptConfig() == null) {
                    CacheConfiguration c2 = new CacheConfiguration();
                    reader.readXMLObject(c2);
                    cptConfig = c2;
                } else
                    reader.readXMLObject(getCptConfig());

            }
        }
    }

    /**
     * Places the cache in the cache folder under the env home; when a current environment exists,
     * a subfolder named after its app name is added.
     */
    private File getApplicationDefaultCacheFolder() {
        if (FRContext.getCurrentEnv() == null) {
            return new File(StableUtils.pathJoin(ProductConstants.getEnvHome(), "cache"));
        } else {
            String appName = FRContext.getCurrentEnv().getAppName();
            return new File(StableUtils.pathJoin(ProductConstants.getEnvHome(), "cache", appName));
        }
    }

    /**
     * 写出xml
     *
     * @param writer XML输出
     * @see com.fr.stable.xml.XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The cacheDirectory attribute is written only when a folder was set and differs from the
        // default, so a default folder is not stored as an absolute path in the file; maxMemSize
        // is always written.
        writer.startTAG("CacheParameters");
        writer.startTAG("Basic");
        if (cacheDirectory != null && !getApplicationDefaultCacheFolder().equals(cacheDirectory)) {
            writer.attr("cacheDirectory", getCacheDirectory().getAbsolutePath());
        }
        writer.attr("maxMemSize", getMaxMemSize());
        writer.end();
        if (dbConfig != null) {
            writer.startTAG("DBConfig");
            dbConfig.writeXML(writer);
            writer.end();
        }

        if (cptConfig != null) {
            writer.startTAG("CPTConfig");
            cptConfig.writeXML(writer);
            writer.end();
        }
        writer.startTAG("AlwaysReloadTpl").textNode(String.valueOf(isAlwaysReloadTpl())).end();

        writer.end();
    }

    /**
     * 关闭
     */
    @Override
    public void shutdown() {
        // Locks on the class rather than the instance, so it also serialises with the static
        // synchronized methods. The status check makes a repeat call return at once.
        synchronized (CacheManager.class) {
            if (ComparatorUtils.equals(status, Status.STATUS_SHUTDOWN)) {
                return;
            }
            if (db_cache != null) {
                db_cache.dispose();
            }
            // Deletes the whole cache directory, including the ServerSvgs folder.
            StableUtils.deleteFile(cacheDirectory);
            status = Status.STATUS_SHUTDOWN;
        }
    }

    /**
     * Two keys are equal when their connections and queries are equal; hashCode needs both to be
     * non-null.
     */
    private static class DBKey implements PoolKey {
        protected Connection database;
        protected String query;

        public DBKey(Connection dbi, String query) {
            database = dbi;
            this.query = query;
        }

        public int hashCode() {
            return database.hashCode() + query.hashCode();
        }

        public boolean equals(Object dbkey) {
            return (dbkey instanceof DBKey && ComparatorUtils.equals(((DBKey) dbkey).database, database) && ComparatorUtils
                    .equals(((DBKey) dbkey).query, query));
        }
    }

    /**
     * Adds the evaluated IN parameter values to the key, so the same call with different arguments
     * gets a separate entry.
     */
    private static class DBKey4Procedure extends DBKey {
        private Map<String, Object> paraValues = new HashMap<String, Object>();

        public DBKey4Procedure(Connection dbi, String query, Map<String, Object> paraValues) {
            super(dbi, query);
            this.paraValues = paraValues;
        }

        public int hashCode() {
            return super.hashCode() + paraValues.hashCode();
        }

        public boolean equals(Object dbkey) {
            return (dbkey instanceof DBKey4Procedure
                    && ComparatorUtils.equals(((DBKey4Procedure) dbkey).database, database)
                    && ComparatorUtils.equals(((DBKey4Procedure) dbkey).query, query) && isParaValueMatched(((DBKey4Procedure) dbkey).paraValues));
        }

        /**
         * Returns true when each entry of the other key's map equals this key's value for the same
         * name; a null map matches. For example, this {a=1} against other {a=1} gives true, and
         * against {a=2} gives false.
         */
        private boolean isParaValueMatched(Map<String, Object> paraValues) {
            if (paraValues != null) {
                Iterator it = paraValues.entrySet().iterator();
                while (it.hasNext()) {
                    Entry entry = (Entry) it.next();
                    Object key = entry.getKey(), value = entry.getValue();
                    if (!ComparatorUtils.equals(this.paraValues.get(key), value))
                        return false;
                }
            }
            return true;
        }
    }

    /**
     * 重读缓存管理器信息
     */
    public static void reinit() {
        // Clears the provider and rebuilds it at once; on a leader or standalone server the
        // rebuild calls readXMLFile again.
        envChanged();
        CacheManager.getProviderInstance();
    }

    @Override
    public boolean writeResource() throws Exception {
        // Writes the shared provider, which need not be this instance, through the current
        // environment.
        return FRContext.getCurrentEnv().writeResource(getProviderInstance());
    }

}
