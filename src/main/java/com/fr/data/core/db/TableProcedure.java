/*
 * Value object for one listed database object: its schema, name, metadata type and dialect, all
 * set in the constructor and with no setters.
 */
package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 数据库中的一张表、视图或存储过程.
 */
public class TableProcedure {

    private String schema;
    private String name;
    private String type;
    private Dialect dialect;

    public TableProcedure(String schema, String name, String type, Dialect dialect) {
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.dialect = dialect;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * @return TABLE, VIEW 或 PROCEDURE 等元数据给出的类型
     */
    public String getType() {
        return type;
    }

    /**
     * @return 列出这个对象的数据库方言
     */
    public Dialect getDialect() {
        return dialect;
    }

    public String toString() {
        // A null schema gives the bare name; otherwise schema and name are joined with a dot, so
        // "dbo" and "t" give "dbo.t".
        return schema == null ? name : schema + "." + name;
    }
}
