/*
 * Holds one result column's name, type code, type name and size; they are set only by the
 * constructor and read through getters.
 */
package com.fr.data.core.db;

/**
 * 一个查询结果列的名字、SQL类型、类型名与长度.
 */
public class ColumnInformation {

    private String columnName;
    private int columnType;
    private String columnTypeName;
    private int columnSize;

    public ColumnInformation(String columnName, int columnType, String columnTypeName, int columnSize) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.columnSize = columnSize;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public int getColumnSize() {
        return columnSize;
    }
}
