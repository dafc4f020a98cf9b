/*
 * Runs one SQL query on first use and buffers rows in memory, reading the result set only as far
 * as the highest row requested. init opens the connection, executes the query and records column
 * information. readTo then pulls rows until it reaches the wanted index, maxRowCount or the end of
 * the result, and at that point it closes the connection. getRowCount and getValueAt hold the
 * object's lock while they touch rows and the result set. Users register and unregister, and
 * tryDestroy returns the model to its unqueried state only when no user remains.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL 查询的数据模型: 第一次用到时执行查询, 按需把行读进内存, 全部读完后关掉连接.
 * 可被缓存并由多个 SharedDBDataModel 共用.
 */
public abstract class AbstractDBDataModel extends AbstractDataModel {

    protected Connection database;
    protected String sql;
    protected java.sql.Connection connection;
    protected Statement statement;
    protected ResultSet resultSet;
    /**
     * Filled by initRowValueStatus. Its length is the column count, which is passed to
     * DBUtils.readRow so every buffered row has that many values.
     */
    protected ColumnInformation[] columnInformations;

    /**
     * 最多读的行数, 负数表示全部
     */
    protected long maxRowCount = -1;
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private boolean initialized;
    /**
     * Set once the result is exhausted or maxRowCount is reached. After that readTo no longer
     * calls next, until tryDestroy clears the flag.
     */
    private boolean checkRowOver;
    /**
     * Only a positive value is applied to the statement; zero leaves the driver's timeout
     * untouched.
     */
    private int timeoutSeconds;
    private final List<DataModel> users = new ArrayList<DataModel>();

    public AbstractDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    /**
     * 执行查询(只执行一次)
     */
    protected synchronized void init() throws TableDataException {
        if (initialized) {
            return;
        }
        if (database == null) {
            throw new TableDataException("No connection for SQL: " + sql);
        }
        try {
            connection = database.createConnection();
            statement = connection.createStatement();
            if (timeoutSeconds > 0) {
                statement.setQueryTimeout(timeoutSeconds);
            }
            resultSet = statement.executeQuery(sql);
            initRowValueStatus();
            initialized = true;
        } catch (Exception e) {
            // On any failure the partly opened resources are closed and initialized stays false,
            // so the next call runs the query again.
            releaseConnection();
            throw new TableDataException(e.getMessage() + "\nSQL: " + sql, e);
        }
    }

    /**
     * 查询执行后, 由结果集读出列信息
     */
    protected void initRowValueStatus() throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        columnInformations = new ColumnInformation[meta.getColumnCount()];
        for (int i = 0; i < columnInformations.length; i++) {
            // JDBC metadata is 1-based while columnInformations is 0-based, hence i + 1; the
            // column label, not the underlying name, becomes the column name.
            columnInformations[i] = new ColumnInformation(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1),
                    meta.getColumnTypeName(i + 1), meta.getPrecision(i + 1));
        }
    }

    public int getColumnCount() throws TableDataException {
        init();
        return columnInformations.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        init();
        if (columnIndex < 0 || columnIndex >= columnInformations.length) {
            throw new TableDataException("Column index out of range: " + columnIndex);
        }
        return columnInformations[columnIndex].getColumnName();
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        init();
        return super.hasRow(rowIndex);
    }

    public int getRowCount() throws TableDataException {
        init();
        synchronized (this) {
            // Counting reads every remaining row, because readTo stops only at maxRowCount or the
            // end of the result.
            readTo(Integer.MAX_VALUE);
            return rows.size();
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        init();
        synchronized (this) {
            // readTo reports whether the row exists after reading. For example, with 3 rows and
            // rowIndex 5 it buffers rows 0 to 2, marks the end and returns false.
            if (rowIndex < 0 || !readTo(rowIndex)) {
                throw new TableDataException("Row index out of range: " + rowIndex);
            }
            Object[] row = rows.get(rowIndex);
            if (columnIndex < 0 || columnIndex >= row.length) {
                throw new TableDataException("Column index out of range: " + columnIndex);
            }
            return row[columnIndex];
        }
    }

    /**
     * 把行读到 rowIndex 为止
     *
     * @return 该行是否存在
     */
    private boolean readTo(int rowIndex) throws TableDataException {
        try {
            while (rows.size() <= rowIndex && !checkRowOver) {
                // With maxRowCount 100 the loop stops once 100 rows are buffered, even if more
                // exist. Either stop closes the connection, because nothing further will be read.
                if ((maxRowCount >= 0 && rows.size() >= maxRowCount) || !resultSet.next()) {
                    checkRowOver = true;
                    releaseConnection();
                    break;
                }
                rows.add(DBUtils.readRow(resultSet, columnInformations.length));
            }
        } catch (SQLException e) {
            releaseConnection();
            throw new TableDataException(e.getMessage(), e);
        }
        // Rows already buffered are answered without touching the result set, since the loop is
        // skipped when rows.size() > rowIndex.
        return rowIndex < rows.size();
    }

    /**
     * @return 是否已读完全部行
     */
    public boolean isCheckRowOver() {
        return checkRowOver;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * 登记共用本模型的数据模型
     */
    public synchronized void register(DataModel user) {
        users.add(user);
    }

    public synchronized void unregister(DataModel user) {
        users.remove(user);
    }

    /**
     * 没有共用者时销毁: 关掉连接, 丢掉已读的行
     */
    public synchronized void tryDestroy() throws Exception {
        // Resets only when nobody is registered. Clearing the rows and both flags makes the next
        // access run the query again.
        if (users.isEmpty()) {
            releaseConnection();
            rows.clear();
            initialized = false;
            checkRowOver = false;
        }
    }

    public void release() throws Exception {
        releaseConnection();
    }

    /**
     * Closes the result set, statement and connection and nulls the fields; rows already buffered
     * stay in memory.
     */
    protected synchronized void releaseConnection() {
        DBUtils.closeResultSet(resultSet);
        DBUtils.closeStatement(statement);
        DBUtils.closeConnection(connection);
        resultSet = null;
        statement = null;
        connection = null;
    }
}
