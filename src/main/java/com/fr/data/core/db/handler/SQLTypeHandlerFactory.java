/*
 * Reads one column of the current row according to its java.sql.Types code.
 * Dialect.buildSQLTypeHandlerFactory returns instances, and the class is not final, so a dialect
 * can supply a subclass.
 */
package com.fr.data.core.db.handler;

import com.fr.data.DataBaseUtils;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 按SQL类型从结果集中读出值.
 */
public class SQLTypeHandlerFactory {

    /**
     * 读结果集当前行的第index列(从1开始); 大文本读成字符串, 日期时间读成Timestamp/Date/Time.
     */
    public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
        Object value;
        switch (sqlType) {
            case Types.CLOB:
            case Types.NCLOB:
                Clob clob = rs.getClob(index);
                // A null Clob is not converted. A present Clob is turned into a String by
                // DataBaseUtils.clob2String.
                value = clob == null ? null : DataBaseUtils.clob2String(clob);
                break;
            case Types.DATE:
                value = rs.getDate(index);
                break;
            case Types.TIME:
                value = rs.getTime(index);
                break;
            case Types.TIMESTAMP:
                value = rs.getTimestamp(index);
                break;
            default:
                value = rs.getObject(index);
        }
        // wasNull is checked after the getter, as JDBC requires, so a SQL NULL gives null for
        // every type.
        return rs.wasNull() ? null : value;
    }
}
