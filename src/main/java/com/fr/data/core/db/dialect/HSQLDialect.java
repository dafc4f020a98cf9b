/*
 * Adapts DefaultDialect to HSQLDB by overriding column quoting, two type names, identity
 * retrieval, the Quartz delegate, the validation query and referential-integrity switching.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.DBUtils;
import com.fr.log.FRLoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

/**
 * HSQLDB的方言; 内置的logdb/finedb用它.
 */
public class HSQLDialect extends DefaultDialect {

    public static final String PRODUCT_NAME = "HSQL Database Engine";

    public HSQLDialect() {
        super(PRODUCT_NAME);
    }

    /**
     * 普通名字转成大写再加引号: 与不加引号的写法指同一个名字, 又不会与保留字(type, time, sql...)冲突.
     */
    public String column2SQL(String columnName) {
        // Null, and names that already start with a double quote, pass through unchanged, so a
        // name is never quoted twice.
        if (columnName == null || columnName.startsWith("\"")) {
            return columnName;
        }
        // Names matching the inherited PLAIN_NAME pattern are upper-cased first, so a matching
        // "name" becomes "NAME". Other names are quoted as given.
        return quote(PLAIN_NAME.matcher(columnName).matches() ? columnName.toUpperCase(Locale.ENGLISH) : columnName);
    }

    public String columnType2SQL(int sqlType, String length) {
        switch (sqlType) {
            case Types.LONGVARCHAR:
                // LONGVARCHAR keeps the given length through the inherited withLength. TINYINT is
                // written without a length.
                return withLength("LONGVARCHAR", sqlType, length);
            case Types.TINYINT:
                return "TINYINT";
            default:
                return super.columnType2SQL(sqlType, length);
        }
    }

    public String getIdentitySelectString(String schemaPattern, String tableName, int dealType) throws Exception {
        return "CALL IDENTITY()";
    }

    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.HSQLDBDelegate";
    }

    public String defaultValidationQuery(Connection connection) {
        return "SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS";
    }

    /**
     * 0 关闭外键检查, 其他值打开.
     */
    public void setForeignKeyChecks(Connection conn, int foreignKeyChecks) {
        try {
            // Any non-zero value, including a negative one, enables checks. A failed statement is
            // only logged, so the caller receives no error.
            DBUtils.execute(conn, "SET DATABASE REFERENTIAL INTEGRITY " + (foreignKeyChecks != 0 ? "TRUE" : "FALSE"));
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
