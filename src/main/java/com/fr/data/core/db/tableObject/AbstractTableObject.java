/*
 * Holds a table definition whose column list the subclass builds lazily through addColumn, and
 * creates the table from it with the connection's dialect. getColumns creates the list before
 * running initColumns, and addColumn relies on that list. findColumnInTable and addColumnsToTable
 * let addNewColumnCompatibleOld check an existing table for a column and add it with ALTER TABLE,
 * logging SQL errors instead of throwing them.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.log.FRLoggerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 由initColumns列出字段的表.
 */
public abstract class AbstractTableObject implements TableObject {

    /**
     * Null until the first getColumns call, then filled by initColumns and handed out as the same
     * list.
     */
    private List<Column> columns;

    /**
     * 用addColumn列出表的字段.
     */
    protected abstract void initColumns();

    public abstract Table getTable();

    protected void addColumn(String name, int sqlType, ColumnSize size) {
        columns.add(new Column(name, sqlType, size));
    }

    /**
     * @param nullable      可否为空
     * @param primaryKey    是否主键
     * @param autoIncrement 值是否由数据库自增生成
     */
    protected void addColumn(String name, int sqlType, ColumnSize size, boolean nullable, boolean primaryKey, boolean autoIncrement) {
        columns.add(new Column(name, sqlType, size, nullable, primaryKey, autoIncrement));
    }

    public synchronized List<Column> getColumns() {
        // The null check runs under the object's lock, so initColumns runs only once even with
        // concurrent callers.
        if (columns == null) {
            columns = new ArrayList<Column>();
            initColumns();
        }
        return columns;
    }

    public void createTable(Connection conn) throws Exception {
        DBUtils.createTable(conn, DialectFactory.generateDialect(conn), getTable(), getColumns());
    }

    /**
     * 默认没有要补的字段.
     */
    public void addNewColumnCompatibleOld(Connection conn, Dialect dialect) {
    }

    /**
     * 表中是否已有这个字段(不分大小写); 表不存在时为true, 因为建表时会带上它.
     */
    public boolean findColumnInTable(String columnName, Connection conn, Table table) {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // A missing table counts as having the column, since createTable builds it with the
            // full column list.
            if (!DBUtils.tableExists(conn, table.getName())) {
                return true;
            }
            stmt = conn.createStatement();
            // WHERE 1 = 0 returns no rows, so the query yields only the metadata needed to read
            // the column names.
            rs = stmt.executeQuery("SELECT * FROM " + DialectFactory.generateDialect(conn).table2SQL(table) + " WHERE 1 = 0");
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                if (columnName.equalsIgnoreCase(meta.getColumnName(i))) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            // A failed lookup is logged and reported as found, so the column is treated as
            // present.
            return true;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
        }
    }

    /**
     * ALTER TABLE 表 ADD 字段定义.
     */
    public void addColumnsToTable(Column column, Connection conn, Table table, Dialect dialect) {
        StringBuffer sb = new StringBuffer("ALTER TABLE ").append(dialect.table2SQL(table)).append(" ADD ");
        try {
            // dialect.columnInit appends the column definition to the ALTER TABLE prefix; a
            // failure is logged rather than thrown.
            DBUtils.execute(conn, dialect.columnInit(sb, column).toString());
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
