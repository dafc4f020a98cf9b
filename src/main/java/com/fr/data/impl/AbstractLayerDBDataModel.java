/*
 * Serves a SQL query row by row and keeps only the current row. hasRow maps a row index to a
 * result-set position. If that position is behind the cursor or the result set is closed, it
 * re-executes the query, then calls next until it reaches the position. Running off the end
 * records the total in shortcutRowCount and closes the connection; otherwise getRowCount runs the
 * dialect's count query on the original SQL. Subclasses change the mapping and the re-query timing
 * through the hasRow_* hooks, and getValueAt reads the row that hasRow last positioned on.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.data.TableDataException;
import com.fr.stable.fun.DataQueryProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 逐行取数的 SQL 数据模型(行式/分页报表用): 只留当前行, 结果集只向前读.
 * 行号往回走时重新查询. 子类通过 hasRow_* 钩子改变行号的对应和重新查询的时机(比如分页查询).
 */
public abstract class AbstractLayerDBDataModel extends AbstractDataModel {

    protected Connection database;
    protected java.sql.Connection connection;
    protected Statement statement;
    protected ResultSet resultSet;
    protected String sql;
    /**
     * Created on the first hasRow or getRowCount from the live connection, then reused for later
     * calls.
     */
    protected Dialect dialect;
    /**
     * 总行数, 未知时为 -1
     */
    protected int shortcutRowCount = -1;

    /**
     * Kept apart from sql, so the count query always uses the SQL given at construction even if
     * sql is changed later.
     */
    private final String originalSql;
    private DataQueryProcessor dataQueryProcessor;
    private boolean checkRowOver;
    private String[] columnNames;
    /**
     * 当前行在结果集里的位置(从0开始), 还没读时为 -1
     */
    private int currentIndex = -1;
    /**
     * Values of the row at currentIndex. The row survives releaseConnection, so the last row read
     * stays readable after the connection closes.
     */
    private Object[] currentRow;

    public AbstractLayerDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
        this.originalSql = sql;
    }

    public void setDataQueryProcessor(DataQueryProcessor dataQueryProcessor) {
        this.dataQueryProcessor = dataQueryProcessor;
    }

    /**
     * @param checkRowOver 是否已经读完了全部行
     */
    public void setCheckRowOverState(boolean checkRowOver) {
        this.checkRowOver = checkRowOver;
    }

    public int getColumnCount() throws TableDataException {
        ensureColumns();
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        ensureColumns();
        if (columnIndex < 0 || columnIndex >= columnNames.length) {
            throw new TableDataException("Column index out of range: " + columnIndex);
        }
        return columnNames[columnIndex];
    }

    private void ensureColumns() throws TableDataException {
        if (columnNames == null) {
            // Column names are known only after a query has run, so positioning on row 0 runs it;
            // executeQuery sets them even for an empty result.
            hasRow(0);
        }
        if (columnNames == null) {
            throw new TableDataException("No columns for SQL: " + sql);
        }
    }

    /**
     * 总行数: 已读完时直接给出, 否则用方言的计数查询
     */
    public synchronized int getRowCount() throws TableDataException {
        // A known total, whether from the end of a scan or an earlier count, is reused without
        // touching the database.
        if (shortcutRowCount >= 0) {
            return shortcutRowCount;
        }
        java.sql.Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = database.createConnection();
            if (dialect == null) {
                dialect = DialectFactory.generateDialect(conn);
            }
            stmt = conn.createStatement();
            rs = stmt.executeQuery(dialect.getCountSql(originalSql));
            // A count query that returns no row counts as zero.
            shortcutRowCount = rs.next() ? rs.getInt(1) : 0;
            return shortcutRowCount;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
    }

    public synchronized boolean hasRow(int rowIndex) throws TableDataException {
        // A row past the end is refused without a query only when the end has been seen and the
        // total is known.
        if (rowIndex < 0 || (checkRowOver && shortcutRowCount >= 0 && rowIndex >= shortcutRowCount)) {
            return false;
        }
        try {
            if (dialect == null) {
                // On the first call a connection is opened just to determine the dialect.
                openConnection();
                dialect = DialectFactory.generateDialect(connection);
            }
            int local = hasRow_rowIndex2Get(rowIndex);
            // local is recomputed after the action, because the action may change how indexes map;
            // the new query then starts before its first row.
            if (hasRow_3rd_condition(local)) {
                hasRow_3rd_condition_action(rowIndex);
                local = hasRow_rowIndex2Get(rowIndex);
                executeQuery();
            }
            while (currentIndex < local) {
                if (!resultSet.next()) {
                    // Derives the total from where the result ran out. With identity mapping,
                    // asking for row 10 when currentIndex is 6 and next fails gives 10 - 10 + 6 +
                    // 1 = 7 rows.
                    shortcutRowCount = rowIndex - local + currentIndex + 1;
                    setCheckRowOverState(true);
                    // Ending the scan closes the connection; currentRow still holds the last row
                    // read.
                    releaseConnection();
                    return false;
                }
                currentIndex++;
                currentRow = DBUtils.readRow(resultSet, columnNames.length);
            }
            hasRow_after_iterate_resultset(rowIndex);
            // With the total known, reaching the last position closes the connection at once,
            // since no later row can follow.
            if (hasRow_isLastRow(local)) {
                releaseConnection();
            }
            return true;
        } catch (TableDataException e) {
            throw e;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (!hasRow(rowIndex)) {
            throw new TableDataException("Row index out of range: " + rowIndex);
        }
        // currentRow is the row hasRow has just moved to, so the column is read from it.
        if (columnIndex < 0 || columnIndex >= currentRow.length) {
            throw new TableDataException("Column index out of range: " + columnIndex);
        }
        return currentRow[columnIndex];
    }

    /**
     * @return 行号在当前结果集里的位置
     */
    protected int hasRow_rowIndex2Get(int rowIndex) {
        return rowIndex;
    }

    /**
     * @param rowIndex 结果集里的位置
     * @return 是否要重新查询(结果集已关, 或要往回读)
     */
    protected boolean hasRow_3rd_condition(int rowIndex) {
        // When the result set is closed, a re-query runs unless the wanted position is the row
        // already held, for example repeating the last row after the end. When it is open, a
        // re-query runs only on moving backward, since the cursor only goes forward.
        return resultSet == null ? rowIndex != currentIndex : rowIndex < currentIndex;
    }

    /**
     * 重新查询前的动作, 默认关掉连接, 之后从头查询
     *
     * @param rowIndex 要取的行号
     */
    protected void hasRow_3rd_condition_action(int rowIndex) throws TableDataException {
        try {
            releaseConnection();
        } catch (SQLException e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    /**
     * @param rowIndex 结果集里的位置
     * @return 是否是最后一行(之后可以关连接)
     */
    protected boolean hasRow_isLastRow(int rowIndex) {
        return shortcutRowCount >= 0 && rowIndex == shortcutRowCount - 1;
    }

    protected void hasRow_after_iterate_resultset(int rowIndex) {
    }

    private void openConnection() throws Exception {
        if (connection == null) {
            connection = database.createConnection();
        }
    }

    private void executeQuery() throws Exception {
        openConnection();
        statement = connection.createStatement();
        // When a processor is set, it rewrites the SQL just before each execution; the sql field
        // itself is left unchanged.
        String run = dataQueryProcessor == null ? sql : dataQueryProcessor.processSQL(sql);
        resultSet = statement.executeQuery(run);
        // A fresh result set starts before its first row, so the position and current row are
        // reset.
        currentIndex = -1;
        currentRow = null;
        // Column labels are taken from every new result set.
        columnNames = DBUtils.columnLabels(resultSet);
    }

    /**
     * 关掉结果集, 语句和连接; 当前行还留着
     */
    protected void releaseConnection() throws SQLException {
        DBUtils.closeResultSet(resultSet);
        DBUtils.closeStatement(statement);
        DBUtils.closeConnection(connection);
        resultSet = null;
        statement = null;
        connection = null;
    }

    public void release() throws Exception {
        releaseConnection();
    }
}
