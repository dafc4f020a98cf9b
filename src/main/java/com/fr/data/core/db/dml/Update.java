/*
 * Builds a parameterised UPDATE using the dialect fixed at construction. A null where means the
 * statement has no WHERE clause, and values are bound in the placeholder order that toSQL writes.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * UPDATE 表 SET 字段 = ? ... [WHERE ...].
 */
public class Update extends DML {

    private Where where;
    private Dialect dialect;

    public Update(Table table, Where where, Dialect dialect) {
        super(table);
        this.where = where == null ? new Where() : where;
        this.dialect = dialect;
    }

    public void addColumn(String columnName, int sqlType, Object value) {
        addValue(columnName, sqlType, value);
    }

    public String toSQL() {
        StringBuilder sets = new StringBuilder();
        for (String name : columnNames) {
            sets.append(sets.length() == 0 ? "" : ", ").append(dialect.column2SQL(name)).append(" = ?");
        }
        return "UPDATE " + dialect.table2SQL(table) + " SET " + sets + where.toSQL(dialect);
    }

    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(toSQL());
        where.setParameters(ps, setValues(ps, 1, dialect), dialect);
        return ps;
    }
}
