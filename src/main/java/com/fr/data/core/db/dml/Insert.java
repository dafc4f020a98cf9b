/*
 * Builds a parameterised INSERT. createPreparedStatement resolves the dialect from the connection
 * itself, prepares the SQL, and binds all values from parameter 1. The caller must close the
 * returned statement.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * INSERT INTO 表 (字段...) VALUES (?...).
 */
public class Insert extends DML {

    public Insert(Table table) {
        super(table);
    }

    public void addColumn(String columnName, int sqlType, Object value) {
        addValue(columnName, sqlType, value);
    }

    public String toSQL(Dialect dialect) {
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String name : columnNames) {
            // Each column adds its dialect-written name and one ?, so names and placeholders stay
            // aligned: two columns give "(x, y) VALUES (?, ?)".
            cols.append(cols.length() == 0 ? "" : ", ").append(dialect.column2SQL(name));
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        return "INSERT INTO " + dialect.table2SQL(table) + " (" + cols + ") VALUES (" + marks + ")";
    }

    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        Dialect dialect = DialectFactory.generateDialect(conn);
        PreparedStatement ps = conn.prepareStatement(toSQL(dialect));
        setValues(ps, 1, dialect);
        return ps;
    }
}
