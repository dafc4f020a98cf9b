/*
 * Builds a parameterised SELECT using the dialect fixed at construction. Only WHERE values are
 * bound, because selected columns carry no values.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * SELECT 字段... FROM 表 [WHERE ...]; 没有指定字段时查全部字段.
 */
public class Select extends DML {

    private Where where;
    private Dialect dialect;

    public Select(Table table, Where where, Dialect dialect) {
        super(table);
        // A null where becomes an empty Where, which writes no clause and binds nothing.
        this.where = where == null ? new Where() : where;
        this.dialect = dialect;
    }

    public void addColumnName(String columnName) {
        columnNames.add(columnName);
    }

    public String toSQL() {
        StringBuilder cols = new StringBuilder();
        for (String name : columnNames) {
            cols.append(cols.length() == 0 ? "" : ", ").append(dialect.column2SQL(name));
        }
        // With no columns and one EQUALS condition on c, this gives "SELECT * FROM t WHERE c = ?",
        // using the dialect's spelling of t and c.
        return "SELECT " + (cols.length() == 0 ? "*" : cols.toString()) + " FROM " + dialect.table2SQL(table) + where.toSQL(dialect);
    }

    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(toSQL());
        where.setParameters(ps, 1, dialect);
        return ps;
    }
}
