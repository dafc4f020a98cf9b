/*
 * Collects conditions as column, type code, operator code and value, and writes them through the
 * dialect as comparisons with ? placeholders. Values are bound in the order they were added, so
 * the k-th placeholder gets the k-th condition's value. There is no OR and no grouping.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL的where条件: 各个字段条件用AND连接, 值都作为参数传入.
 */
public class Where {

    /**
     * These codes are indexes into OPERATORS, so their order must match that array.
     */
    public static final int EQUALS = 0;
    public static final int NOT_EQUALS = 1;
    public static final int GREATER = 2;
    public static final int GREATER_EQUALS = 3;
    public static final int LESS = 4;
    public static final int LESS_EQUALS = 5;

    /**
     * For example, GREATER_EQUALS = 3 selects " >= ".
     */
    private static final String[] OPERATORS = {" = ", " <> ", " > ", " >= ", " < ", " <= "};

    private List<Condition> conditions = new ArrayList<Condition>();

    /**
     * @param columnName 字段名
     * @param sqlType    字段的java.sql.Types类型
     * @param operator   EQUALS .. LESS_EQUALS
     * @param value      比较的值
     */
    public void addColumn(String columnName, int sqlType, int operator, Object value) {
        // The code is checked when a condition is added, so toSQL can index OPERATORS directly.
        // Values such as 6 or -1 are rejected here.
        if (operator < 0 || operator >= OPERATORS.length) {
            throw new IllegalArgumentException("Unknown operator: " + operator);
        }
        conditions.add(new Condition(columnName, sqlType, operator, value));
    }

    /**
     * @return " WHERE a >= ? AND b < ?", 没有条件时为空串
     */
    public String toSQL(Dialect dialect) {
        StringBuilder sb = new StringBuilder();
        for (Condition c : conditions) {
            sb.append(sb.length() == 0 ? " WHERE " : " AND ");
            sb.append(dialect.column2SQL4WhereSQL(c.name, c.type)).append(OPERATORS[c.operator]).append('?');
        }
        return sb.toString();
    }

    /**
     * 从第start个参数起传入条件的值.
     *
     * @return 下一个参数的序号
     */
    public int setParameters(PreparedStatement ps, int start, Dialect dialect) throws SQLException {
        int index = start;
        for (Condition c : conditions) {
            // Each value goes through the dialect's parseValue with its own condition's type,
            // exactly as in DML.
            DML.setParameter(ps, index++, c.type, c.value, dialect);
        }
        return index;
    }

    private static class Condition {
        private String name;
        private int type;
        private int operator;
        private Object value;

        Condition(String name, int type, int operator, Object value) {
            this.name = name;
            this.type = type;
            this.operator = operator;
            this.value = value;
        }
    }
}
