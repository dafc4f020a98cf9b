/*
 * Carries a column length for DDL; -1, the no-argument default, means no length is written.
 */
package com.fr.data.core.db.tableObject;

/**
 * 建表时字段的长度; 无参构造表示不指定长度.
 */
public class ColumnSize {

    private int size = -1;

    public ColumnSize() {
    }

    public ColumnSize(int size) {
        this.size = size;
    }

    /**
     * @return 长度的SQL写法, 不指定时为空串
     */
    public String toString() {
        return size < 0 ? "" : String.valueOf(size);
    }
}
