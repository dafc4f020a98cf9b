/*
 * Defines tabular data read by zero-based row and column, plus a shared instance with no rows or
 * columns. Callers that do not know the row count can call hasRow for 0, 1, 2 and so on until it
 * returns false.
 */
package com.fr.general.data;

/**
 * 数据模型: 二维的行列数据, 行列索引从0开始.
 */
public interface DataModel {

    /**
     * 没有列也没有行的数据模型
     */
    DataModel EMPTY_DATAMODEL = new DataModel() {
        public int getColumnCount() {
            return 0;
        }

        // No index is valid here, so every column lookup throws.
        public String getColumnName(int columnIndex) throws TableDataException {
            throw new TableDataException("No column " + columnIndex);
        }

        public boolean hasRow(int rowIndex) {
            return false;
        }

        public int getRowCount() {
            return 0;
        }

        // Every row, even row 0, is absent, so this always throws.
        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            throw new TableDataException("No row " + rowIndex);
        }

        public void release() {
        }
    };

    int getColumnCount() throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    /**
     * 指定行是否存在, 行数未知时可以用它逐行取数
     */
    boolean hasRow(int rowIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * 释放数据模型占用的资源(比如数据库连接)
     */
    void release() throws Exception;
}
