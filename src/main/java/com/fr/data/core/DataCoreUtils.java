/*
 * Static helpers shared by data sets and connections. They look up and clone server table data,
 * remember stored procedures listed per connection, release a model without throwing, and build a
 * query that returns columns but no rows.
 */
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.data.DataModel;
import com.fr.log.FRLoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据集与数据连接的公用操作.
 */
public class DataCoreUtils {

    /**
     * 每个数据连接最近列出的存储过程, 按schema分.
     */
    private static final Map<Connection, Map<String, TableProcedure[]>> PROCEDURES = new ConcurrentHashMap<Connection, Map<String, TableProcedure[]>>();

    private DataCoreUtils() {
    }

    /**
     * source中找不到的数据集名, 到服务器数据集中找.
     *
     * @return 服务器数据集, 没有时为null
     */
    public static TableData existsName(String name, TableDataSource source) {
        DatasourceManagerProvider manager = DatasourceManager.getProviderInstance();
        // The result is null when there is no manager or no name.
        return manager == null || name == null ? null : manager.getTableData(name);
    }

    /**
     * @return 服务器数据集name的复制, 不存在时为null
     */
    public static TableData getClonedTableData(DatasourceManagerProvider manager, String name) throws Exception {
        TableData tableData = manager.getTableData(name);
        // Returns a clone so the caller's changes do not reach the server's own table data; how
        // deep the copy goes depends on TableData.clone.
        return tableData == null ? null : (TableData) tableData.clone();
    }

    /**
     * 记下数据连接的存储过程列表(schema名 -> 存储过程).
     */
    public static void putProcedureMap(Connection connection, HashMap procedures) {
        // The map is copied, so later changes to the caller's map are not seen, and a second call
        // for the same connection replaces the first. A null connection or map throws
        // NullPointerException.
        PROCEDURES.put(connection, new HashMap<String, TableProcedure[]>(procedures));
    }

    /**
     * 释放数据模型, 出错时只记下.
     */
    public static void release(DataModel model) {
        try {
            model.release();
        } catch (Exception e) {
            // A release failure is logged and not rethrown, so cleanup can go on.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * @return 查出表的全部字段(不取行)的SQL
     */
    public static String createColumnSelectSQL(String schema, String tableName, Dialect dialect) {
        // For example, schema "dbo" and table "T" give the name "dbo.T", which the dialect then
        // formats; the always-false WHERE returns no rows, only the result's columns.
        String name = schema == null || schema.length() == 0 ? tableName : schema + "." + tableName;
        return "SELECT * FROM " + dialect.table2SQL(new Table(name)) + " WHERE 1 = 0";
    }
}
