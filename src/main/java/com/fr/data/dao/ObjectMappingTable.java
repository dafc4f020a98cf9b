/*
 * Pairs a Table with its Column definitions and collects foreign keys one at a time through
 * addForeignKey; JDBCDataAccessObjectOperator passes arrays of these to the dialect for table
 * creation.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * 一类对象存放的表: 表名, 字段与外键.
 */
public class ObjectMappingTable {

    private Table table;
    private Column[] columns;
    /**
     * Starts empty, so getForeignKeys never returns null; it returns this live list.
     */
    private List<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();

    public ObjectMappingTable(Table table, Column[] columns) {
        this.table = table;
        this.columns = columns;
    }

    public Table getTable() {
        return table;
    }

    public Column[] getColumns() {
        return columns;
    }

    public void addForeignKey(ForeignKey foreignKey) {
        foreignKeys.add(foreignKey);
    }

    public List<ForeignKey> getForeignKeys() {
        return foreignKeys;
    }
}
