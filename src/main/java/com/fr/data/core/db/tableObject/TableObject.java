/*
 * Describes a table that a module needs: its Table, how to create it, and how to add newer columns
 * to a table built earlier.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;

/**
 * 模块用到的一张表: 表名, 字段, 以及建表和给旧表补字段.
 */
public interface TableObject {

    Table getTable();

    /**
     * 表不存在时建表.
     */
    void createTable(Connection conn) throws Exception;

    /**
     * 给旧版本建的表补上后来加的字段.
     */
    void addNewColumnCompatibleOld(Connection conn, Dialect dialect);
}
