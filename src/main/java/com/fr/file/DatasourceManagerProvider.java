/*
 * Declares name-keyed storage of the server's data connections, server data sets and stored
 * procedures, on top of the XML file manager contract it extends. Besides lookup and replacement,
 * it exposes ModifiedTable records of changes to connections and to data sets. Two update methods
 * take such a record together with the name of the env that owns it.
 */
package com.fr.file;

import com.fr.base.ModifiedTable;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.stable.file.XMLFileManagerProvider;

import java.util.Iterator;
import java.util.List;

/**
 * 服务器的数据连接, 服务器数据集和存储过程, 按名字存取.
 */
public interface DatasourceManagerProvider extends XMLFileManagerProvider {

    /**
     * @return 数据连接, 没有时为 null
     */
    Connection getConnection(String name);

    /**
     * 放入数据连接, connection 为 null 时删除
     */
    void putConnection(String name, Connection connection);

    void clearAllConnection();

    Iterator getConnectionNameIterator();

    /**
     * @return 服务器数据集, 没有时为 null
     */
    TableData getTableData(String name);

    void putProcedure(String name, StoreProcedure procedure);

    StoreProcedure getProcedure(String name);

    List getProcedureNames();

    boolean isProcedureName(String name);

    /**
     * @return 以数据集名存放的(旧版本模板里的)存储过程, 没有时为 null
     */
    StoreProcedure getProcedureBy_dsName(String dsName);

    ModifiedTable getConnectionTotalModifiedtables();

    ModifiedTable getTableDataLocalModifyTable();

    /**
     * @param modifiedTable 环境记下的数据连接改动
     * @param owner         环境名
     */
    void updateSelfConnectionTotalModifiedTable(ModifiedTable modifiedTable, String owner);

    /**
     * The data-set counterpart of updateSelfConnectionTotalModifiedTable, with the same two
     * parameters.
     */
    void updateSelfTableDataTotalModifiedTable(ModifiedTable modifiedTable, String owner);
}
