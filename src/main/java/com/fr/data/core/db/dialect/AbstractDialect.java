/*
 * Gives every dialect a typed key-to-executor registry plus a full set of fallback operations.
 * Subclasses register executors with putExecutor. The final execute overloads look up the executor
 * stored for a key in this instance's DialectKeyMap and run it with the parameter and this
 * dialect, using DialectEmptyParameter.EMPTY when none is given. Every other method forwards its
 * arguments unchanged to the dialect returned by DialectFactory.getDefaultDialect() at call time
 * and returns that result, so a subclass changes one of these behaviours by overriding that
 * method. The factory checks for a registered provider on each lookup, so the fallbacks throw a
 * RuntimeException when no provider has been registered.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.base.DialectEmptyParameter;
import com.fr.data.core.db.dialect.base.DialectKey;
import com.fr.data.core.db.dialect.base.DialectKeyMap;
import com.fr.data.core.db.dialect.base.DialectParameter;
import com.fr.data.core.db.dialect.base.DialectResultKey;
import com.fr.data.core.db.dialect.base.DialectResultWithExceptionKey;
import com.fr.data.core.db.dialect.base.DialectVoidKey;
import com.fr.data.core.db.dialect.base.DialectVoidWithExceptionKey;
import com.fr.data.core.db.dialect.base.Executor;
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
 * 可以使用DialectKeyMap的公用模块它的实现子类的默认实现使用默认实现
 *
 */
public abstract class AbstractDialect implements Dialect {

    /**
     * Held per instance, so executors put by one dialect object are not seen by another; every
     * execute overload reads only from this map.
     */
    private DialectKeyMap dialectKeyMap = new DialectKeyMap();

    /**
     * The shared type T binds the executor to the type the key declares, so pairing a key with an
     * executor of another type fails to compile; final keeps subclasses from changing how
     * registration is stored.
     */
    protected final <E extends DialectParameter, T extends Executor> void putExecutor(DialectKey<E, T> key, T value) {
        dialectKeyMap.putExecutor(key, value);
    }

    @Override
    public final void execute(DialectVoidKey<DialectEmptyParameter> key) {
        // Routes through the two-argument overload with the shared EMPTY parameter, so
        // parameterless keys are dispatched exactly like keys that take one.
        execute(key, DialectEmptyParameter.EMPTY);
    }

    @Override
    public final <T extends Throwable> void execute(DialectVoidWithExceptionKey<DialectEmptyParameter, T> key) throws T {
        // The key carries the exception type T, so whatever the executor throws reaches the caller
        // as T without wrapping.
        dialectKeyMap.getExecutor(key).execute(DialectEmptyParameter.EMPTY, this);
    }

    @Override
    public final <R> R execute(DialectResultKey<DialectEmptyParameter, R> key) {
        // The key's R fixes the executor's return type, so its result is returned without a cast.
        return dialectKeyMap.getExecutor(key).execute(DialectEmptyParameter.EMPTY, this);
    }

    @Override
    public final <R, ET extends Throwable> R execute(DialectResultWithExceptionKey<DialectEmptyParameter, R, ET> key) throws ET {
        return dialectKeyMap.getExecutor(key).execute(DialectEmptyParameter.EMPTY, this);
    }

    @Override
    public final <E extends DialectParameter> void execute(DialectVoidKey<E> key, E parameter) {
        // Passes this dialect as the second argument, so the executor can call back into the same
        // instance, including the forwarding methods below.
        dialectKeyMap.getExecutor(key).execute(parameter, this);
    }

    @Override
    public final <E extends DialectParameter, T extends Throwable> void execute(DialectVoidWithExceptionKey<E, T> key, E parameter) throws T {
        dialectKeyMap.getExecutor(key).execute(parameter, this);
    }

    @Override
    public final <E extends DialectParameter, R> R execute(DialectResultKey<E, R> key, E parameter) {
        // E is fixed by the key, so passing a parameter object of another type does not compile.
        return dialectKeyMap.getExecutor(key).execute(parameter, this);
    }

    @Override
    public final <E extends DialectParameter, R, ET extends Throwable> R execute(DialectResultWithExceptionKey<E, R, ET> key, E parameter) throws ET {
        // Combines the two forms above: the executor's R is returned and its ET propagates
        // unchanged.
        return dialectKeyMap.getExecutor(key).execute(parameter, this);
    }

    /**
     *   默认直接调用DialectFactory的默认Dialect
     */
    public void initTables(JDBCDataAccessObjectOperator jdbcDataAccessObjectOperator, Connection con, ObjectMappingTable[] objMappingTable) throws Exception {
        // Arguments are handed over untouched, and any Exception from the default dialect
        // propagates because this method declares throws Exception.
        DialectFactory.getDefaultDialect().initTables(jdbcDataAccessObjectOperator,con, objMappingTable);
    }

    /**
     *   默认直接调用DialectFactory的默认Dialect
     */
    public StringBuffer columnInit(StringBuffer sb, Column c) {
        return DialectFactory.getDefaultDialect().columnInit(sb, c);
    }

    /**
     *   默认直接调用DialectFactory的默认Dialect
     */
    public String cascadeDeletePosition(boolean isBefore, boolean isAfter, StringBuffer sb) {
        return DialectFactory.getDefaultDialect().cascadeDeletePosition(isBefore, isAfter, sb);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public int getFetchSize() {
        // Looked up on every call and never cached here, so a subclass that needs another fetch
        // size must override this method.
        return DialectFactory.getDefaultDialect().getFetchSize();
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String column2SQL(String columnName) {
        return DialectFactory.getDefaultDialect().column2SQL(columnName);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String column2SQL4WhereSQL(String columnName, int columnType) {
        // Quoting of the column name, and here the choice made by columnType, is decided wholly by
        // the default dialect; this class adds nothing before or after.
        return DialectFactory.getDefaultDialect().column2SQL4WhereSQL(columnName, columnType);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String columnType2SQL(int sqlType, String length) {
        return DialectFactory.getDefaultDialect().columnType2SQL(sqlType, length);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String table2SQL(Table table) {
        return DialectFactory.getDefaultDialect().table2SQL(table);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String[] getSchemas(Connection con) throws Exception {
        // Metadata errors raised by the default dialect reach the caller unchanged through the
        // declared Exception.
        return DialectFactory.getDefaultDialect().getSchemas(con);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public TableProcedure[] getTableProcedure(com.fr.data.impl.Connection database, Connection conn, String schema, boolean isTableContainComment) throws Exception {
        // The first parameter is a com.fr.data.impl.Connection, not a java.sql.Connection. Both
        // connection types are forwarded unchanged.
        return DialectFactory.getDefaultDialect().getTableProcedure(database, conn, schema, isTableContainComment);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public TableProcedure[] getProcedureList(Connection con, String catalogName, String schemaPattern, boolean isAll) {
        // Declares no checked exception, so any failure from the default dialect can only surface
        // as an unchecked one.
        return DialectFactory.getDefaultDialect().getProcedureList(con, catalogName, schemaPattern, isAll);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public TableProcedure[] getTableProcedure(Connection con, String schemaPattern, boolean quote) throws Exception {
        // Differs from the overload above in taking only a JDBC connection; the quote flag is
        // passed through as given.
        return DialectFactory.getDefaultDialect().getTableProcedure(con, schemaPattern, quote);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public boolean supportsUniqueConstraintInCreateAlterTable() {
        return DialectFactory.getDefaultDialect().supportsUniqueConstraintInCreateAlterTable();
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public boolean supportsUniqueViolationExceptionCheck() {
        // The supports flags and isUniqueViolationException are each read separately, so
        // overriding one leaves the others answering for the default dialect.
        return DialectFactory.getDefaultDialect().supportsUniqueViolationExceptionCheck();
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public boolean isUniqueViolationException(SQLException e) {
        return DialectFactory.getDefaultDialect().isUniqueViolationException(e);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String getStoreProcedureText(Connection con, String procedureName, String charsetName) {
        return DialectFactory.getDefaultDialect().getStoreProcedureText(con, procedureName, charsetName);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String createSequence(Connection con, String schemaPattern, String tableName, String columnName) {
        // Overriding createSequence leaves createTriggerForSequenceParameter forwarding to the
        // default dialect, and the reverse, so the two can diverge.
        return DialectFactory.getDefaultDialect().createSequence(con, schemaPattern, tableName, columnName);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public void createTriggerForSequenceParameter(Connection con, String schemaPattern, String tableName) {
        DialectFactory.getDefaultDialect().createTriggerForSequenceParameter(con, schemaPattern, tableName);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String getIdentitySelectString(String schemaPattern, String tableName, int dealType) throws Exception {
        // dealType is forwarded as an int without any range check.
        return DialectFactory.getDefaultDialect().getIdentitySelectString(schemaPattern, tableName, dealType);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException {
        // A SQLException from the default dialect's setAutoCommit propagates to the caller
        // unchanged.
        DialectFactory.getDefaultDialect().setAutoCommit(conn, autoCommit);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String getLimitString(String sql, int start, int limit) {
        // getLimitString, supportsLimitOffset and getCountSql are each forwarded separately, so a
        // subclass overriding only some of them mixes its own paging SQL with the default
        // dialect's.
        return DialectFactory.getDefaultDialect().getLimitString(sql, start, limit);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public boolean supportsLimitOffset(String sql) {
        return DialectFactory.getDefaultDialect().supportsLimitOffset(sql);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String getCountSql(String sql) {
        return DialectFactory.getDefaultDialect().getCountSql(sql);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public boolean isYearData(Connection con, int dialect, Table table, String columnName) {
        // The int argument named dialect is forwarded as given; it is independent of which object
        // this call runs on.
        return DialectFactory.getDefaultDialect().isYearData(con, dialect, table, columnName);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String quartzDelegateClass() {
        return DialectFactory.getDefaultDialect().quartzDelegateClass();
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String quartzDelegateKey() {
        // quartzDelegateClass and quartzDelegateKey are separate lookups on the default dialect;
        // overriding one does not affect the other.
        return DialectFactory.getDefaultDialect().quartzDelegateKey();
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String defaultValidationQuery(Connection connection) {
        // Only the connection is forwarded; this method runs no query itself.
        return DialectFactory.getDefaultDialect().defaultValidationQuery(connection);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public boolean isSupportFetchText() {
        return DialectFactory.getDefaultDialect().isSupportFetchText();
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String getTableCommentName(Connection con, String catalog, String schemaPattern, String tablePattern) {
        return DialectFactory.getDefaultDialect().getTableCommentName(con, catalog, schemaPattern, tablePattern);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public List<Map<String, Object>> getTableFieldsInfor(Connection con, String schemaPattern, String tablePattern, String columnPattern) {
        return DialectFactory.getDefaultDialect().getTableFieldsInfor(con, schemaPattern, tablePattern, columnPattern);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public List<FieldMessage> getTableFieldsMessage(Connection con, String schemaPattern, String tablePattern, String columnPattern) {
        return DialectFactory.getDefaultDialect().getTableFieldsMessage(con, schemaPattern, tablePattern, columnPattern);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public Object parseValue(Object o, int sqlType) {
        // Both the value and the int sqlType are forwarded; any conversion happens in the default
        // dialect.
        return DialectFactory.getDefaultDialect().parseValue(o, sqlType);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection con, String schema, String procedureName) {
        return DialectFactory.getDefaultDialect().getStoreProcedureDeclarationParameters(con, schema, procedureName);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        // A factory is requested from the default dialect on each call; this class keeps no
        // reference to it.
        return DialectFactory.getDefaultDialect().buildSQLTypeHandlerFactory();
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public boolean supportsCascadeDelete() {
        return DialectFactory.getDefaultDialect().supportsCascadeDelete();
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String buildForeignKeyString(String tableName, String[] cols, String fkTable, String[] pks, boolean cascadeDelete) {
        // The cols and pks arrays are passed as the same references, and the cascadeDelete flag
        // unchanged.
        return DialectFactory.getDefaultDialect().buildForeignKeyString(tableName, cols, fkTable, pks, cascadeDelete);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public void updateForeignKey(Connection conn, List<ForeignKey> foreignKeys, Table table, boolean autoChange) {
        DialectFactory.getDefaultDialect().updateForeignKey(conn, foreignKeys, table, autoChange);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public ResultSet createLimitResultSet(com.fr.data.impl.Connection database, Connection con, Statement stmt, String[] orderColumns, String sql, String dsUUID, String keyValue, long limit) throws SQLException {
        // All eight arguments go through in order; the long limit is not narrowed to an int on the
        // way.
        return DialectFactory.getDefaultDialect().createLimitResultSet(database, con, stmt, orderColumns, sql, dsUUID, keyValue, limit);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public Statement createLimitUseStatement(Connection conn) throws SQLException {
        return DialectFactory.getDefaultDialect().createLimitUseStatement(conn);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String createLimitSQL(String sql, String[] orderColumns, long limit) throws NotSupportedException {
        // The javax.transaction.NotSupportedException declared here is whatever the default
        // dialect throws; it is not caught.
        return DialectFactory.getDefaultDialect().createLimitSQL(sql, orderColumns, limit);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String getSpecificRowSql(String sql, int rowIndex) {
        return DialectFactory.getDefaultDialect().getSpecificRowSql(sql, rowIndex);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String getRowRangeSql(String sql, int from, int to, String[] orderColumns) {
        // from, to and orderColumns are forwarded without checks, so how an empty or reversed
        // range is treated is left to the default dialect.
        return DialectFactory.getDefaultDialect().getRowRangeSql(sql, from, to, orderColumns);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String getTopNRowSql(int rowCount, Table table) throws NotSupportedException {
        return DialectFactory.getDefaultDialect().getTopNRowSql(rowCount, table);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public boolean isSupportQueryWhileInsert(int insertNumber) {
        return DialectFactory.getDefaultDialect().isSupportQueryWhileInsert(insertNumber);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public ColumnInformation[] getColumnInformation(Connection con, ResultSet rs, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        // The caller's ResultSet is forwarded along with the name patterns; it is neither read nor
        // closed here.
        return DialectFactory.getDefaultDialect().getColumnInformation(con, rs, schemaPattern, tableNamePattern, columnNamePattern);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public void setForeignKeyChecks(Connection conn, int foreignKeyChecks) {
        // foreignKeyChecks is an int forwarded without interpretation.
        DialectFactory.getDefaultDialect().setForeignKeyChecks(conn, foreignKeyChecks);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public String createSQL4Columns(String columns) {
        return DialectFactory.getDefaultDialect().createSQL4Columns(columns);
    }

    /**
     *  默认直接调用DialectFactory的默认Dialect
     */
    public TableProcedure[] getAllTableProcedure(com.fr.data.impl.Connection connection, String type) {
        return DialectFactory.getDefaultDialect().getAllTableProcedure(connection, type);
    }


    @Override
    public Statement createStatement(Connection connection, String sql) throws SQLException {
        // createStatement and executeQuery both override Dialect and forward like the rest, so
        // statement creation and execution follow the default dialect unless overridden.
        return DialectFactory.getDefaultDialect().createStatement(connection, sql);
    }

    @Override
    public ResultSet executeQuery(Statement stmt, String sql, Connection conn) throws SQLException {
        return DialectFactory.getDefaultDialect().executeQuery(stmt, sql, conn);
    }

    @Override
    public boolean isNULL(Object o) {
        return DialectFactory.getDefaultDialect().isNULL(o);
    }

    @Override
    public void notifyTriggerChange(Connection conn, Table table, TriggerAction action) {
        // The trigger action is passed on with the table; this class itself keeps no trigger
        // state.
        DialectFactory.getDefaultDialect().notifyTriggerChange(conn, table, action);
    }

    public Object[] remoteProcedureCall(Connection connection, String sql) throws SQLException {

        // Lacks the @Override marker of its neighbours but forwards the same way, returning the
        // default dialect's array as is.
        return DialectFactory.getDefaultDialect().remoteProcedureCall(connection, sql);
    }


}
