/*
 * Holds one column definition for table creation and ALTER TABLE: its name, java.sql.Types code,
 * size, and its nullable, primary-key and auto-increment flags.
 */
package com.fr.data.core.db.tableObject;

/**
 * 建表用的字段定义.
 */
public class Column {

    private String name;
    private int type;
    private ColumnSize size;
    /**
     * Defaults to true, so a column built with the three-argument constructor allows nulls and is
     * neither a key nor auto-incremented.
     */
    private boolean nullable = true;
    private boolean primaryKey;
    private boolean autoIncrement;

    public Column(String name, int type, ColumnSize size) {
        this.name = name;
        this.type = type;
        // A null size becomes an unspecified-length ColumnSize, so getSize never returns null.
        this.size = size == null ? new ColumnSize() : size;
    }

    public Column(String name, int type, ColumnSize size, boolean nullable, boolean primaryKey, boolean autoIncrement) {
        this(name, type, size);
        this.nullable = nullable;
        this.primaryKey = primaryKey;
        this.autoIncrement = autoIncrement;
    }

    public String getName() {
        return name;
    }

    /**
     * @return java.sql.Types中的类型
     */
    public int getType() {
        return type;
    }

    public ColumnSize getSize() {
        return size;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    /**
     * @return 值由数据库自动生成(自增)
     */
    public boolean isAutoIncrement() {
        return autoIncrement;
    }
}
