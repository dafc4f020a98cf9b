/*
 * Parameter for dialect keys that look up views. It carries the JDBC connection plus the catalog
 * and schema to search, set once in the constructor with no setters.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dialect.base.DialectParameter;

import java.sql.Connection;

/**
 * 列出视图所需的参数: 连接, catalog 与 schema.
 */
public class TableViewParameter implements DialectParameter {

    private Connection connection;
    private String catalog;
    private String schema;

    public TableViewParameter(Connection connection, String catalog, String schema) {
        this.connection = connection;
        this.catalog = catalog;
        this.schema = schema;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }
}
