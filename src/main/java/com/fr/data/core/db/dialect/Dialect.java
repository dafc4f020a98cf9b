/*
 * Declares how code talks to one database: writing names, types, tables and paged or limited
 * queries into SQL; reading schemas, tables, procedures and column details through JDBC metadata;
 * and database-specific actions such as sequences, triggers and foreign-key checks. Operations
 * without a method of their own go through the execute overloads, where the key type fixes the
 * parameter, the result and the checked exception. The DML builders rely on column2SQL,
 * column2SQL4WhereSQL, table2SQL and parseValue to write and bind their statements.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.base.DialectEmptyParameter;
import com.fr.data.core.db.dialect.base.DialectParameter;
import com.fr.data.core.db.dialect.base.DialectResultKey;
import com.fr.data.core.db.dialect.base.DialectResultWithExceptionKey;
import com.fr.data.core.db.dialect.base.DialectVoidKey;
import com.fr.data.core.db.dialect.base.DialectVoidWithExceptionKey;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.field.FieldMessage;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.dao.ForeignKey;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectMappingTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.transaction.NotSupportedException;

/**
 * 数据库方言: 一种数据库的SQL写法、元数据读取与特有操作.
 * 由DialectFactory按连接到的数据库给出.
 */
public interface Dialect {

    /**
     * There are four key shapes (void, void with a checked exception, result, and result with a
     * checked exception), each with and without an explicit parameter. The no-parameter forms fix
     * the parameter type to DialectEmptyParameter.
     */
    void execute(DialectVoidKey<DialectEmptyParameter> key);

    <T extends Throwable> void execute(DialectVoidWithExceptionKey<DialectEmptyParameter, T> key) throws T;

    <R> R execute(DialectResultKey<DialectEmptyParameter, R> key);

    <R, ET extends Throwable> R execute(DialectResultWithExceptionKey<DialectEmptyParameter, R, ET> key) throws ET;

    <E extends DialectParameter> void execute(DialectVoidKey<E> key, E parameter);

    <E extends DialectParameter, T extends Throwable> void execute(DialectVoidWithExceptionKey<E, T> key, E parameter) throws T;

    <E extends DialectParameter, R> R execute(DialectResultKey<E, R> key, E parameter);

    <E extends DialectParameter, R, ET extends Throwable> R execute(DialectResultWithExceptionKey<E, R, ET> key, E parameter) throws ET;

    void initTables(JDBCDataAccessObjectOperator jdbcDataAccessObjectOperator, Connection con, ObjectMappingTable[] objMappingTable) throws Exception;

    StringBuffer columnInit(StringBuffer sb, Column c);

    String cascadeDeletePosition(boolean isBefore, boolean isAfter, StringBuffer sb);

    int getFetchSize();

    /**
     * Insert, Select and Update pass each column name through this method. HSQLDialect returns
     * null, and names that start with a double quote, unchanged.
     */
    String column2SQL(String columnName);

    /**
     * Where.toSQL calls this for each condition with that condition's java.sql.Types code, so the
     * type can shape how the column is written.
     */
    String column2SQL4WhereSQL(String columnName, int columnType);

    /**
     * HSQLDialect handles LONGVARCHAR (with its length) and TINYINT itself and passes every other
     * type to DefaultDialect.
     */
    String columnType2SQL(int sqlType, String length);

    /**
     * Supplies the table text after INSERT INTO, UPDATE and SELECT ... FROM in the DML builders.
     */
    String table2SQL(Table table);

    String[] getSchemas(Connection con) throws Exception;

    TableProcedure[] getTableProcedure(com.fr.data.impl.Connection database, Connection conn, String schema, boolean isTableContainComment) throws Exception;

    TableProcedure[] getProcedureList(Connection con, String catalogName, String schemaPattern, boolean isAll);

    TableProcedure[] getTableProcedure(Connection con, String schemaPattern, boolean quote) throws Exception;

    boolean supportsUniqueConstraintInCreateAlterTable();

    boolean supportsUniqueViolationExceptionCheck();

    boolean isUniqueViolationException(SQLException e);

    String getStoreProcedureText(Connection con, String procedureName, String charsetName);

    String createSequence(Connection con, String schemaPattern, String tableName, String columnName);

    void createTriggerForSequenceParameter(Connection con, String schemaPattern, String tableName);

    /**
     * HSQLDialect ignores all three arguments and returns CALL IDENTITY().
     */
    String getIdentitySelectString(String schemaPattern, String tableName, int dealType) throws Exception;

    void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException;

    String getLimitString(String sql, int start, int limit);

    boolean supportsLimitOffset(String sql);

    String getCountSql(String sql);

    boolean isYearData(Connection con, int dialect, Table table, String columnName);

    /**
     * HSQLDialect returns the HSQLDB Quartz job-store delegate class name here.
     */
    String quartzDelegateClass();

    String quartzDelegateKey();

    /**
     * HSQLDialect queries INFORMATION_SCHEMA.SYSTEM_USERS and does not use the connection
     * argument.
     */
    String defaultValidationQuery(Connection connection);

    boolean isSupportFetchText();

    String getTableCommentName(Connection con, String catalog, String schemaPattern, String tablePattern);

    List<Map<String, Object>> getTableFieldsInfor(Connection con, String schemaPattern, String tablePattern, String columnPattern);

    List<FieldMessage> getTableFieldsMessage(Connection con, String schemaPattern, String tablePattern, String columnPattern);

    /**
     * DML.setParameter sends every bound value through here first. A null result is bound with
     * setNull under the same type code; anything else is bound with setObject.
     */
    Object parseValue(Object o, int sqlType);

    StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection con, String schema, String procedureName);

    /**
     * The returned factory's getValue reads a column according to its java.sql.Types code.
     */
    SQLTypeHandlerFactory buildSQLTypeHandlerFactory();

    boolean supportsCascadeDelete();

    String buildForeignKeyString(String tableName, String[] cols, String fkTable, String[] pks, boolean cascadeDelete);

    void updateForeignKey(Connection conn, List<ForeignKey> foreignKeys, Table table, boolean autoChange);

    ResultSet createLimitResultSet(com.fr.data.impl.Connection database, Connection con, Statement stmt, String[] orderColumns, String sql, String dsUUID, String keyValue, long limit) throws SQLException;

    Statement createLimitUseStatement(Connection conn) throws SQLException;

    String createLimitSQL(String sql, String[] orderColumns, long limit) throws NotSupportedException;

    String getSpecificRowSql(String sql, int rowIndex);

    String getRowRangeSql(String sql, int from, int to, String[] orderColumns);

    String getTopNRowSql(int rowCount, Table table) throws NotSupportedException;

    boolean isSupportQueryWhileInsert(int insertNumber);

    ColumnInformation[] getColumnInformation(Connection con, ResultSet rs, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException;

    /**
     * In HSQLDialect, 0 turns referential integrity off and any other value turns it on. SQL
     * errors are logged, not thrown.
     */
    void setForeignKeyChecks(Connection conn, int foreignKeyChecks);

    String createSQL4Columns(String columns);

    TableProcedure[] getAllTableProcedure(com.fr.data.impl.Connection connection, String type);

    Statement createStatement(Connection connection, String sql) throws SQLException;

    ResultSet executeQuery(Statement stmt, String sql, Connection conn) throws SQLException;

    boolean isNULL(Object o);

    void notifyTriggerChange(Connection conn, Table table, TriggerAction action);

    Object[] remoteProcedureCall(Connection connection, String sql) throws SQLException;
}
