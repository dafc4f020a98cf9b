/*
 * Static JDBC helpers. They close resources without throwing, give one shared HSQLDB pool per
 * embedded database URL, and read column labels and rows from result sets. They also run plain
 * statements and create a table only when no table of that name is found. Each statement or result
 * set these methods open is closed in a finally block.
 */
package com.fr.data.core.db;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.DataBaseUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StableUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库的公用操作: 关闭资源, 内置数据库, 查询的列名.
 */
public class DBUtils {

    /**
     * JDBC driver class used for every embedded database this class creates.
     */
    public static final String EMBEDDED_DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    /**
     * Embedded connections keyed by JDBC URL, so each caller asking for the same database gets the
     * same pool.
     */
    private static final ConcurrentHashMap<String, com.fr.data.impl.Connection> EMBEDDED = new ConcurrentHashMap<String, com.fr.data.impl.Connection>();

    private DBUtils() {
    }

    public static void close(ResultSet rs) {
        closeResultSet(rs);
    }

    public static void closeResultSet(ResultSet rs) {
        // A null argument is ignored, and a close failure is logged instead of thrown; the other
        // close methods follow the same rule.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void closeConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 内置的HSQLDB数据库name: 有本地env时是env下embed/name中的文件库, 否则是内存库.
     * 同一个库(同一env下的同一个名字)总是同一个连接池, 最多maxActive个连接.
     */
    public static com.fr.data.impl.Connection getEmbeddedDB(String name, int maxActive) {
        Env env = FRContext.getCurrentEnv();
        // For example, name "log" gives a file URL built from the env path, "embed", "log" and
        // "log" when the env is local, and "jdbc:hsqldb:mem:log" otherwise.
        String url = env != null && env.isLocalEnv()
                ? "jdbc:hsqldb:file:" + StableUtils.pathJoin(env.getPath(), "embed", name, name)
                : "jdbc:hsqldb:mem:" + name;
        com.fr.data.impl.Connection db = EMBEDDED.get(url);
        // Two threads may both build a pool here; putIfAbsent keeps the first one stored and both
        // return it. maxActive takes effect only in the call that creates the pool.
        if (db == null) {
            DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
            attr.setMaxActive(maxActive);
            db = ConnectionFactory.createDatabase(EMBEDDED_DRIVER, url, "sa", "", attr);
            com.fr.data.impl.Connection old = EMBEDDED.putIfAbsent(url, db);
            db = old == null ? db : old;
        }
        return db;
    }

    /**
     * 执行sql(查询), 返回结果的列名.
     */
    public static String[] checkInColumnNames(Connection conn, Dialect dialect, String sql) throws SQLException {
        Statement stmt = dialect.createStatement(conn, null);
        ResultSet rs = null;
        try {
            // At most one row is fetched, since only the column labels are read.
            stmt.setMaxRows(1);
            rs = dialect.executeQuery(stmt, sql, conn);
            return columnLabels(rs);
        } finally {
            // The result set is closed before its statement; if the query failed, rs is still null
            // and only the statement is closed.
            closeResultSet(rs);
            closeStatement(stmt);
        }
    }

    /**
     * @return 结果集各列的名字
     */
    public static String[] columnLabels(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        String[] names = new String[meta.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            // JDBC columns count from 1, and labels follow SQL aliases, so "SELECT a AS x" gives
            // "x".
            names[i] = meta.getColumnLabel(i + 1);
        }
        return names;
    }

    /**
     * @return 结果集当前行前columnCount列的值, 数据库特有的类型(如Clob)转成普通的值
     */
    public static Object[] readRow(ResultSet rs, int columnCount) throws SQLException {
        Object[] row = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // The flags keep blank text, return the original value on a conversion error, pass no
            // error counter, leave dates as they are and show binary values as bytes.
            row[i] = DataBaseUtils.resolveOtherValue(rs.getObject(i + 1), false, true, null, false, null);
        }
        return row;
    }

    /**
     * 执行一条不返回结果的语句.
     */
    public static void execute(Connection conn, String sql) throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            stmt.execute(sql);
        } finally {
            // The statement is closed even when execution fails.
            closeStatement(stmt);
        }
    }

    /**
     * 表还不存在时, 按方言的写法建表.
     */
    public static void createTable(Connection conn, Dialect dialect, Table table, List<Column> columns) throws SQLException {
        // Existence is checked with the bare table name, while the CREATE statement uses the
        // dialect's form of the table.
        if (tableExists(conn, table.getName())) {
            return;
        }
        // For example, table T with columns a and b gives "CREATE TABLE " plus the dialect form of
        // T, then " (", each column's text from columnInit joined by ", ", and ")".
        StringBuffer sb = new StringBuffer("CREATE TABLE ").append(dialect.table2SQL(table)).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            dialect.columnInit(sb, columns.get(i));
        }
        execute(conn, sb.append(")").toString());
    }

    /**
     * 表是否存在; 名字按原样、大写、小写各找一次(数据库对不加引号的名字会改大小写).
     */
    public static boolean tableExists(Connection conn, String tableName) throws SQLException {
        DatabaseMetaData meta = conn.getMetaData();
        // For example, "Log" is tried as "Log", then "LOG", then "log"; the English locale keeps
        // the case mapping independent of the default locale.
        for (String name : new String[]{tableName, tableName.toUpperCase(Locale.ENGLISH), tableName.toLowerCase(Locale.ENGLISH)}) {
            // A null catalog and schema do not narrow the search, so a match in any schema counts;
            // the name is a JDBC pattern, in which _ and % stand for other characters.
            ResultSet rs = meta.getTables(null, null, name, null);
            try {
                if (rs.next()) {
                    return true;
                }
            } finally {
                // Each result set is closed before the next variant is tried, and also on an early
                // return.
                closeResultSet(rs);
            }
        }
        return false;
    }
}
