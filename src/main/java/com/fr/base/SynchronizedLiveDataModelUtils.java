/*
 * Resolves a data set name to a DataModel for one calculation and caches the result in a map kept
 * on the Calculator under CUR_LIVE_RS. The lookup tries a plugin's loaded data first, then that
 * cache, then a TableData taken from the report's TableDataSource or the server DatasourceManager,
 * and last a stored procedure. Each model created here is wrapped in a DefaultIndexDataModel
 * before it is cached, and so are its named components. Separate helpers build database-backed
 * models, shared through a cache provider when the table data allows it, and a ThreadLocal holds
 * one DataModelCreator per thread.
 */
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.SharedDBDataModel;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.ManagerFactory;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelComponent;
import com.fr.general.data.TableDataException;
import com.fr.log.FRLoggerFactory;
import com.fr.performance.PerformanceManager;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorKey;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class SynchronizedLiveDataModelUtils {
    /**
     * Calculator attribute key under which the per-calculation map from data set name to loaded
     * model is stored.
     */
    public static final CalculatorKey CUR_LIVE_RS = CalculatorKey.createKey("CURRENT_LIVE_RS");

    /**
     * Each thread sees only the creator it set itself through put; getSheetExecutor returns null
     * on a thread that never called put.
     */
    private static ThreadLocal<DataModelCreator> tlOfSheetExecutor = new ThreadLocal<DataModelCreator>();

    public static DataModelCreator getSheetExecutor() {
        return tlOfSheetExecutor.get();
    }

    public static void put(DataModelCreator executor) {
        tlOfSheetExecutor.set(executor);
    }

    /**
     * 在服务器端从缓存或者dataSource中获取DataModel
     *
     * @param calculator 计算器
     * @param dsName     数据集名
     * @return 返回DataModel
     */
    public static DataModel getSELiveDataModel4Share(Calculator calculator, String dsName) {
        // A null calculator gives null, and nothing is created or cached.
        if (calculator == null) {
            return null;
        }
        // The map is created once per calculator and stored back, so later lookups with the same
        // calculator share its entries; ConcurrentHashMap does not accept null keys or values.
        Map<String, DataModel> loadedLiveDataModel = (Map<String, DataModel>) calculator.getAttribute(CUR_LIVE_RS);
        if (loadedLiveDataModel == null) {
            loadedLiveDataModel = new ConcurrentHashMap<String, DataModel>();
            calculator.setAttribute(CUR_LIVE_RS, loadedLiveDataModel);
        }

        TableDataSource dataSource = (TableDataSource) calculator.getAttribute(TableDataSource.KEY);
        // Without a TableDataSource attribute the result is null, although the empty cache map has
        // already been attached.
        if (dataSource != null) {
            return getLiveDataModel(loadedLiveDataModel, calculator, dataSource, dsName);
        } else {
            return null;
        }
    }

    /**
     * Callers pass the cache map explicitly, and every model loaded or created here is written
     * into it. Models returned from the plugin are an exception: they are not stored, so the
     * plugin is asked again on every call.
     */
    public static DataModel getLiveDataModel(Map<String, DataModel> loadedLiveDataModel, Calculator calculator, TableDataSource dataSource, String dsName) {
        boolean isStoreProcedureModel = false;
        DataModel dataModel = null;
        ExtraClassManagerProvider cmProvider = PluginModule.getAgent(PluginModule.ExtraCore);
        if (cmProvider != null) {
            DataSourcePoolProcessor loader = cmProvider.getSingle("DataSourcePoolProcessor");
            if (loader != null) {
                //优先使用插件提供的已加载数据
                dataModel = loader.getLoadedDataModel(calculator, dsName).get(DataModel.class);
                // A plugin answer of EMPTY_DATAMODEL counts as a miss and falls through to the
                // cache.
                if (dataModel != null && dataModel != DataModel.EMPTY_DATAMODEL) {
                    return dataModel;
                }
            }
        }
        // A cached entry is returned as stored, already wrapped, so it is not indexed twice.
        if (loadedLiveDataModel.containsKey(dsName)) {
            return loadedLiveDataModel.get(dsName);
        }
        if (dataModel == null || dataModel == DataModel.EMPTY_DATAMODEL) {
            long t = System.currentTimeMillis();
            // The timer t starts before model creation, so the logged SQL TIME includes creation,
            // procedure lookup and recordDataModel.
            dataModel = createModelFromSource(dataSource, dsName, calculator);
            //表示性能统计只是统计io, 统计sql, 因此记录在这里开始和底下结束的耗时
            PerformanceManager.getRecorder().beginDataSourceRecord(dsName);
            // EMPTY_DATAMODEL here means neither the name nor its parsed form found data, so the
            // name is tried as a stored procedure, whose result sets are not passed to
            // recordDataModel.
            if (dataModel == DataModel.EMPTY_DATAMODEL) {
                isStoreProcedureModel = true;
                dataModel = getProcedureDataModel(loadedLiveDataModel, calculator, dataSource, dsName);

            }
            if (!isStoreProcedureModel) {
                recordDataModel(dsName, dataModel);
            }
            FRLoggerFactory.getLogger().info("SQL TIME:" + (System.currentTimeMillis() - t) + "ms!");
            PerformanceManager.getRecorder().endDataSourceRecord(dsName);
        }
        DefaultIndexDataModel defaultIndexDataModel = new DefaultIndexDataModel(dataModel);
        // Named sub-models are cached under their own names, so a later request for one of those
        // names is served from the cache without creating anything.
        if (dataModel instanceof DataModelComponent) {
            Map dataModelComponents = ((DataModelComponent) dataModel).getDataModelComponents();
            if (dataModelComponents.size() != 0) {
                Set nameSet = dataModelComponents.keySet();
                for (Object name : nameSet) {
                    DefaultIndexDataModel indexDataModel = new DefaultIndexDataModel((DataModel) dataModelComponents.get(name));
                    loadedLiveDataModel.put((String) name, indexDataModel);
                }
            }
        }
        // The dsName entry is written after the components, so it wins if a component has the same
        // name.
        loadedLiveDataModel.put(dsName, defaultIndexDataModel);
        return defaultIndexDataModel;
    }

    /**
     * 从数据集集合中创建数据模型，找不到时按解析后的名称重试
     * @param dataSource 服务器的数据集集合
     * @param dsName 名称
     * @param calculator 计算器
     * @return 数据模型
     */
    private static DataModel createModelFromSource(TableDataSource dataSource, String dsName, Calculator calculator) {
        // getSourceTableData never returns null, so createDataModel can be called without a check.
        TableData tableData = getSourceTableData(dataSource, dsName);
        DataModel dataModel = tableData.createDataModel(calculator, dsName);
        if (dataModel != DataModel.EMPTY_DATAMODEL) {
            return dataModel;
        }
        //按解析后的数据集名称查找
        String paramsName = DsDynamicParamsKey.parseName(dsName);
        // The retry may itself yield EMPTY_DATAMODEL, which the caller reads as a request to try
        // stored procedures.
        return getSourceTableData(dataSource, paramsName).createDataModel(calculator, paramsName);
    }

    private static DataModel getProcedureDataModel(Map<String, DataModel> loadedLiveDataModel, Calculator calculator, TableDataSource dataSource, String dsName) {
        DatasourceManagerProvider datasourceManager = DatasourceManager.getProviderInstance();
        List procedureNames = datasourceManager.getProcedureNames();
        boolean isNormalProcedure = false;
        boolean isTempProcedure = false;
        StoreProcedure storeProcedure = null;
        String nameKey = null;
        // An exact procedure name is used as is; otherwise underscore-joined prefixes of dsName
        // are tried from shortest to longest. For "p_a_b" the attempts are "p", then "p_a", then
        // "p_a_b", and the first prefix that is a server procedure or a StoreProcedure in the data
        // source wins.
        if (datasourceManager.isProcedureName(dsName)) {
            nameKey = dsName;
            storeProcedure = datasourceManager.getProcedure(dsName);
            isNormalProcedure = true;
        } else {
            String[] storeNameSplits = dsName.split("_");
            // A name with no underscore is treated like a full procedure name, so the first result
            // set is returned instead of being looked up by name.
            isTempProcedure = (storeNameSplits.length == 1);

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < storeNameSplits.length; i++) {
                if (i == 0) {
                    sb.append(storeNameSplits[i]);
                } else {
                    sb.append("_" + storeNameSplits[i]);
                }
                if (procedureNames.contains(sb.toString())) {
                    nameKey = sb.toString();
                    storeProcedure = datasourceManager.getProcedure(sb.toString());
                    break;
                }
                if (getSourceTableData(dataSource, sb.toString()) instanceof StoreProcedure) {
                    nameKey = sb.toString();
                    storeProcedure = (StoreProcedure) getSourceTableData(dataSource, sb.toString());
                    break;
                }
            }
        }
        // If no prefix matched, storeProcedure and nameKey stay null and the callee falls back to
        // a lookup by data set name.
        return getStoreProcedureDataModel(storeProcedure, dsName, calculator, loadedLiveDataModel, nameKey, isNormalProcedure || isTempProcedure);
    }

    private static void recordDataModel(String dsName, DataModel dataModel) {
        try {
            // Only the getColumnCount call lies between t1 and t2, so the recorded SQL time is
            // that call's duration. The row count is read after t2.
            if (PerformanceManager.isUsePerformanceRecorder()) {
                long t1 = System.nanoTime();
                int columnCount = dataModel.getColumnCount();
                long t2 = System.nanoTime();
                int rowCount = dataModel.getRowCount();
                final long duration = t2 - t1;
                PerformanceManager.getRecorder().recordSqlExecuteTime(dsName, duration);
                PerformanceManager.getRecorder().recordDataModelColCount(dsName, columnCount);
                PerformanceManager.getRecorder().recordDataModelRowCount(dsName, rowCount);
            } else {
                //用于检测错误
                dataModel.getColumnCount();
                dataModel.getRowCount();
            }
        } catch (TableDataException e) {

        }
    }

    protected static DataModel getStoreProcedureDataModel(StoreProcedure storeProcedure, String dsName, Calculator calculator, Map<String, DataModel> loadedLiveDataModel, String nameKey, boolean isNormalProcedure) {
        DataModel dataModel = DataModel.EMPTY_DATAMODEL;
        // With no procedure found by name, a lookup by data set name is the last attempt; if that
        // also fails EMPTY_DATAMODEL is returned. A procedure found so is named by dsName itself,
        // so it gives its first result set and its results are cached under dsName.
        if (storeProcedure == null) {
            storeProcedure = DatasourceManager.getProviderInstance().getProcedureBy_dsName(dsName);

            nameKey = dsName;
            isNormalProcedure = true;
        }
        if (storeProcedure == null) {
            return dataModel;
        }
        // Each result set is cached as nameKey + "_" + its own name; for example, procedure "p"
        // with result "out1" is stored as "p_out1".
        ProcedureDataModel[] procedureModels = storeProcedure.creatDataModel(calculator);
        int length = procedureModels.length;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                ProcedureDataModel procedureTableData = procedureModels[i];
                loadedLiveDataModel.put(nameKey + "_" + procedureTableData.getName(), procedureTableData);
            }
            // For a procedure named directly, the first result set is the answer, and its siblings
            // remain reachable through their cached names.
            if (isNormalProcedure) {
                return procedureModels[0];
            }
            // For a prefix match, the requested name must equal one cached key such as "p_out1",
            // otherwise EMPTY_DATAMODEL is returned; a procedure with no result sets also gives
            // EMPTY_DATAMODEL.
            dataModel = loadedLiveDataModel.get(dsName);
            if (dataModel == null) {
                dataModel = DataModel.EMPTY_DATAMODEL;
            }
            return dataModel;
        }
        return dataModel;
    }

    /**
     * The report's own data source is searched before the server-wide one, and EMPTY_TABLEDATA
     * stands in when neither has the name.
     */
    public static TableData getSourceTableData(TableDataSource dataSource, String dsName) {
        TableData tableData = dataSource.getTableData(dsName);
        if (tableData == null) {
            tableData = DatasourceManager.getProviderInstance().getTableData(dsName);
            if (tableData == null) {
                tableData = TableData.EMPTY_TABLEDATA;
            }
        }
        return tableData;
    }

    public static DataModel createDefaultDBDataModel(DBTableData dbTableData, String resultSql, int timeOut) {
        if (dbTableData == null) {
            return null;
        }
        // With sharing on, the cache provider returns the underlying model keyed by database, SQL
        // and maximum in-memory rows. Each call wraps it in a new SharedDBDataModel registered
        // with that model, and the timeout is set on the shared model, so it applies to every
        // wrapper of it.
        if (dbTableData.isShareTableData()) {//查询同一个数据集缓存共享
            AbstractDBDataModel dbTableDataModel = (AbstractDBDataModel) ManagerFactory.getCacheProvider().get(dbTableData.getDatabase(), resultSql, dbTableData.getMaxMemRowCount());
            dbTableDataModel.setTimeoutSeconds(timeOut);

            SharedDBDataModel dataModel = new SharedDBDataModel(dbTableDataModel);//创建SharedDBDataModel
            dbTableDataModel.register(dataModel);//表示有共享的数据模型

            return dataModel;
        }
        // The SQL text is logged only when the CONFIG level is enabled.
        if (FRLoggerFactory.getLogger().isLoggable(Level.CONFIG)) {
            FRLoggerFactory.getLogger().info("SQL: " + resultSql);
        }
        return DBTableData.createCacheableDBResultSet(dbTableData.getDatabase(), resultSql, dbTableData.getMaxMemRowCount());
    }

    /**
     * Delegates with a timeout of 0 seconds.
     */
    public static DataModel createDefaultDBDataModel(DBTableData dbTableData, String resultSql) {
        return createDefaultDBDataModel(dbTableData, resultSql, 0);
    }
}
