/*
 * Base for statement builders. Subclasses collect column names, java.sql.Types codes and values in
 * three parallel lists, write SQL through a Dialect, and bind values by list position to ?
 * placeholders. The static setParameter is shared with Where, so SET/VALUES values and WHERE
 * values are bound the same way.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Insert/Update/Select的公共部分: 表, 带值的字段, 以及把值作为参数传入预编译语句.
 */
public abstract class DML {

    protected Table table;
    protected List<String> columnNames = new ArrayList<String>();
    protected List<Integer> columnTypes = new ArrayList<Integer>();
    protected List<Object> columnValues = new ArrayList<Object>();

    protected DML(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    /**
     * 按连接的数据库写出SQL, 建好预编译语句并传入全部值.
     */
    public abstract PreparedStatement createPreparedStatement(Connection conn) throws SQLException;

    protected void addValue(String name, int sqlType, Object value) {
        columnNames.add(name);
        columnTypes.add(sqlType);
        columnValues.add(value);
    }

    protected int setValues(PreparedStatement ps, int start, Dialect dialect) throws SQLException {
        int index = start;
        for (int i = 0; i < columnValues.size(); i++) {
            // Placeholders are numbered from start in list order. For example, start 1 with three
            // values binds 1, 2 and 3 and returns 4 for the next binder.
            setParameter(ps, index++, columnTypes.get(i), columnValues.get(i), dialect);
        }
        return index;
    }

    static void setParameter(PreparedStatement ps, int index, int sqlType, Object value, Dialect dialect) throws SQLException {
        Object v = dialect.parseValue(value, sqlType);
        if (v == null) {
            ps.setNull(index, sqlType);
        } else {
            ps.setObject(index, v, sqlType);
        }
    }
}
