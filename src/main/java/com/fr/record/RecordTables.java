/*
 * Declares the schema of nine record tables as inner table objects, each giving a table name
 * through getTable and its columns through initColumns. initTableObjectList registers them in
 * tableObjectList and then, over one connection from DBRecordXManager, lets each one add columns
 * that an existing table lacks through addNewColumnCompatibleOld. generateIndexs is a separate
 * step: it builds create-index statements for six of the tables with the connection's dialect and
 * runs them one at a time, committing after each. Column names for the SMS, schedule and
 * privilege-tracking tables come from constants on their record classes, so those classes and
 * these definitions must change together.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class RecordTables extends AbstractModuleTables {
	
	/**
	 * Filled by initIndexList with one SQL text per indexed table; generateIndexs runs the entries
	 * in list order.
	 */
	private List<String> indexList = new ArrayList<String>();

	@Override
	protected void initTableObjectList() {
		// addNewColumnToTable visits the tables in this registration order.
		tableObjectList.add(new FR_EXECUTERECORD());
        tableObjectList.add(new FR_EXPORTRECORD());
        tableObjectList.add(new FR_PRINTRECORD());
        tableObjectList.add(new FR_ERRORRECORD());
        tableObjectList.add(new FR_SCHEDULERECORD());
        tableObjectList.add(new FR_FSRECORD());
        tableObjectList.add(new FR_SMSRECORD());
        tableObjectList.add(new FR_PHISTRECORD());
        tableObjectList.add(new FR_PRITRACKRECORD());

        // Runs only after all nine are registered, because its loop walks tableObjectList; every
        // call to initTableObjectList therefore opens a database connection.
        addNewColumnToTable();
	}
	
	private void addNewColumnToTable() {
        Connection conn = null;
        try {
            // If no connection can be made, the catch below logs the message and no table is
            // checked for missing columns.
            conn = DBRecordXManager.getDB().createConnection();
            conn.setAutoCommit(false);
            // The dialect is taken from this same connection, so the column SQL each table object
            // produces fits the database it runs on.
            Dialect dialect = DialectFactory.generateDialect(conn);
            int i = 0;
            int len = tableObjectList.size();
            for(; i < len; i++) {
            	Table table = tableObjectList.get(i).getTable();
            	// Every getTable in this file returns a new Table, so none of the nine is skipped
            	// here.
            	if(table != null) {
            		tableObjectList.get(i).addNewColumnCompatibleOld(conn, dialect);
            	}
            }
        } catch (Exception e2) {
            // One exception ends the whole loop, so tables after the failing one are not checked;
            // only the message is logged, without the stack trace.
            FRContext.getLogger().error(e2.getMessage());
            return;
        } finally {
            // Runs whether the loop finished or stopped early.
            DBUtils.closeConnection(conn);
        }
	}

	/**
	 * Builds one statement per indexed table. FR_SMSRECORD, FR_PHISTRECORD and FR_PRITRACKRECORD get
	 * no index. The dialect comes from the connection that is passed in, so quoting matches that
	 * database.
	 */
	protected void initIndexList(Connection conn) {
        Dialect dialect = DialectFactory.generateDialect(conn);
        // The three tables of the same shape share one builder; the index name is the table name
        // plus "_index", e.g. "fr_exerecord_index".
        indexList.add(createNTRecordIndexSQL("fr_exerecord", dialect));
        indexList.add(createNTRecordIndexSQL("fr_exprecord", dialect));
        indexList.add(createNTRecordIndexSQL("fr_ptrecord", dialect));
        indexList.add(createErrIndexSQL(dialect));
        indexList.add(createScheduleIndexSQL(dialect));
        indexList.add(createFSIndexSQL(dialect));
    }

    public void generateIndexs(Connection conn) {
        // Appends to indexList and nothing clears it, so a second call on the same instance runs
        // the earlier statements again along with the new ones.
        initIndexList(conn);
        PreparedStatement stmt = null;
        // Read after initIndexList so the count includes the statements just added.
        int len = indexList.size();
        for (int i = 0; i < len; i++) {
            try {
                String index = indexList.get(i);
                if (StringUtils.isBlank(index)) {
                    continue;
                }
                // stmt is shared across iterations, so after a failure it may still refer to the
                // statement from the previous iteration.
                stmt = conn.prepareStatement(index);
                stmt.execute();
                // Committing after each statement makes each index its own unit, so a later
                // failing index does not undo an earlier one.
                conn.commit();
                FRLoggerFactory.getLogger().info("Index has been created successfully!");
                // The statement is closed here on success. On a failure it is closed in the
                // catch block, an already-existing index included.
                stmt.close();
            } catch (Throwable e) {
                // an index that already exists is not reported as a failure
                String message = e.getMessage();
                // The check is a case-sensitive substring match; a Throwable with a null message
                // is always treated as a real failure and logged.
                if (message == null || (!message.contains("already exists") && !message.contains("Duplicate key name"))) {
                    // Logged at info level without the exception itself, so the cause of a failed
                    // index is not recorded.
                    FRLoggerFactory.getLogger().info("Index created failed!");
                }
                try {
                    // If prepareStatement threw, stmt is the previous iteration's statement,
                    // already closed; under JDBC, closing a closed Statement has no effect.
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (SQLException se) {
                    // A close failure is ignored and the loop goes on to the next statement either
                    // way.
                    continue;
                }
            }
        }
    }

	/**
	 * Named in upper case, unlike the other tables; it gets no index from initIndexList and does
	 * not override addNewColumnCompatibleOld, so the base class behaviour applies.
	 */
	private class FR_PHISTRECORD extends AbstractTableObject {

        public Table getTable() {
            return new Table("FR_PHISTRECORD");
    	}


        @Override
        public void initColumns() {
        	// Column names and types come from ParamsExeRecord.Columns, so changing them there
        	// changes this table's definition.
        	addColumn(ParamsExeRecord.Columns.ID.getName(), ParamsExeRecord.Columns.ID.getType(),  new ColumnSize(20), false, true, true);
        	addColumn(ParamsExeRecord.Columns.TEMPLATEID.getName(),ParamsExeRecord.Columns.TEMPLATEID.getType(), new ColumnSize(255));
        	addColumn(ParamsExeRecord.Columns.USERNAME.getName(), 	ParamsExeRecord.Columns.USERNAME.getType(),new ColumnSize(255));
        	addColumn(ParamsExeRecord.Columns.PGROUP.getName(), 	ParamsExeRecord.Columns.PGROUP.getType(),new ColumnSize(8000));
        	// Written as a literal, not taken from ParamsExeRecord.Columns like the other columns.
        	addColumn("logtime",  Types.TIMESTAMP, new ColumnSize());
        }
        
    }

	/**
	 * Names and types come from PrivilegeTrackRecord's constants; only the sizes are decided here.
	 */
	private class FR_PRITRACKRECORD extends AbstractTableObject {

        public Table getTable() {
            return new Table(PrivilegeTrackRecord.TABLE_NAME);
        }

        @Override
        public void initColumns() {
            addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn(PrivilegeTrackRecord.RELATION_ID_COLUMNNAME, PrivilegeTrackRecord.RELATION_ID_COLUMNTYPE, new ColumnSize(20));
            addColumn(PrivilegeTrackRecord.RELATION_TYPE_COLUMNNAME, PrivilegeTrackRecord.RELATION_TYPE_COLUMNTYPE, new ColumnSize(4));
            addColumn(PrivilegeTrackRecord.TARGET_TYPE_COLUMNNAME, PrivilegeTrackRecord.TARGET_TYPE_COLUMNTYPE, new ColumnSize(4));
            addColumn(PrivilegeTrackRecord.DETAIL_COLUMNNAME, PrivilegeTrackRecord.DETAIL_COLUMNTYPE, new ColumnSize());
            addColumn(PrivilegeTrackRecord.LOGTIME_COLUMNNAME, PrivilegeTrackRecord.LOGTIME_COLUMNTYPE, new ColumnSize());
        }
    }

	/**
	 * Column names come from SMSRecord's constants while the types are written here; they equal
	 * SMSRecord's *_COLUMNTYPE values and the TIMESTAMP its createInsert uses for logtime, and
	 * must stay equal.
	 */
	private class FR_SMSRECORD extends AbstractTableObject {

        public Table getTable() {
            return new Table(SMSRecord.TABLE_NAME);
        }

        @Override
        public void initColumns() {
            addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn(SMSRecord.RECEIVER_COLUMNNAME, Types.VARCHAR, new ColumnSize(1024));
            addColumn(SMSRecord.SENDER_COLUMNNAME, Types.VARCHAR, new ColumnSize(1024));
            addColumn(SMSRecord.MOBILE_COLUMNNAME, Types.VARCHAR, new ColumnSize(11));
            addColumn(SMSRecord.CONTENT_COLUMNNAME, Types.VARCHAR, new ColumnSize(2047));
            addColumn(SMSRecord.DATE_COLUMNNAME, Types.TIMESTAMP, new ColumnSize());
            addColumn(SMSRecord.RESULT_COLUMNNAME, Types.BOOLEAN, new ColumnSize(1));
            addColumn(SMSRecord.DETAIL_COLUMNNAME, Types.VARCHAR, new ColumnSize(2047));
        }

        @Override
        public void addNewColumnCompatibleOld(Connection conn, Dialect dialect) {
            Table table = getTable();
            // Only sender is checked; a table already holding it is left as it is.
            if (table != null && !findColumnInTable(SMSRecord.SENDER_COLUMNNAME, conn, table)) {
                // This definition repeats the VARCHAR(1024) from initColumns so added and newly
                // created columns agree.
                addColumnsToTable(
                        new Column(SMSRecord.SENDER_COLUMNNAME, Types.VARCHAR, new ColumnSize(1024)), conn, table, dialect);
            }
        }
    }

    /**
     * The table name must match the literal in createFSIndexSQL, or that index targets another
     * table.
     */
    private class FR_FSRECORD extends AbstractTableObject {

        public Table getTable() {
            return new Table("fr_fsrecord");
        }

        @Override
        public void initColumns() {
            addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("username", Types.VARCHAR, new ColumnSize(1024));
            addColumn("userrole", Types.VARCHAR, new ColumnSize(1024));
            addColumn("ip", Types.VARCHAR, new ColumnSize(255));
            addColumn("browser", Types.VARCHAR, new ColumnSize(2047));
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }

        @Override
        public void addNewColumnCompatibleOld(Connection conn, Dialect dialect) {
            Table table = getTable();
            // Only browser is checked and added, with the same VARCHAR(2047) as initColumns.
            if (table != null && !findColumnInTable("browser", conn, table)) {
                addColumnsToTable(
                        new Column("browser", Types.VARCHAR, new ColumnSize(2047)), conn, table, dialect);
            }
        }
    }

    /**
     * Names come from ScheduleRecord while types are written here; they match its constants
     * (TINYINT type, LONGVARCHAR trace, TIMESTAMP logtime).
     */
    private class FR_SCHEDULERECORD extends AbstractTableObject {

        public Table getTable() {
            return new Table(ScheduleRecord.TABLE_NAME);
        }

        @Override
        public void initColumns() {
            addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn(ScheduleRecord.TNAME_COLUMNNAME, Types.VARCHAR, new ColumnSize(255));
            addColumn(ScheduleRecord.SINFO_COLUMNNAME, Types.VARCHAR, new ColumnSize(2047));
            addColumn(ScheduleRecord.TYPE_COLUMNNAME, Types.TINYINT, new ColumnSize(4));
            addColumn(ScheduleRecord.MSG_COLUMNNAME, Types.VARCHAR, new ColumnSize(1023));
            addColumn(ScheduleRecord.TRACE_COLUMNNAME, Types.LONGVARCHAR, new ColumnSize());
            addColumn(ScheduleRecord.LOGTIME_COLUMNNAME, Types.TIMESTAMP, new ColumnSize());
            addColumn(ScheduleRecord.DETAILMSG_COLUMNNAME, Types.VARCHAR, new ColumnSize(1023));
        }
    }

    /**
     * Same columns as the schedule table without detailmsg; the table name must match the literal
     * in createErrIndexSQL.
     */
    private class FR_ERRORRECORD extends AbstractTableObject {

        public Table getTable() {
            return new Table("fr_errrecord");
        }

        @Override
        public void initColumns() {
            addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            addColumn("sinfo", Types.VARCHAR, new ColumnSize(2047));
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            addColumn("msg", Types.VARCHAR, new ColumnSize(1023));
            addColumn("trace", Types.LONGVARCHAR, new ColumnSize());
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }
    }

    /**
     * Uses the shorter NTRECORD layout, which has no time, sql, browser or memory columns.
     */
    private class FR_PRINTRECORD extends NTRECORD {

        public Table getTable() {
            return new Table("fr_ptrecord");
        }
    }

    /**
     * Shares the NTTRECORD layout and its column upgrade with FR_EXECUTERECORD.
     */
    private class FR_EXPORTRECORD extends NTTRECORD {

        public Table getTable() {
            return new Table("fr_exprecord");
        }
    }

    private class FR_EXECUTERECORD extends NTTRECORD {

        public Table getTable() {
            return new Table("fr_exerecord");
        }

    }

    /**
     * NTRECORD's columns plus time, sql, browser and memory; subclasses supply only the table
     * name.
     */
    private abstract class NTTRECORD extends AbstractTableObject {

        @Override
        public void initColumns() {
            addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));

            addColumn("type", Types.TINYINT, new ColumnSize(4));
            addColumn("param", Types.VARCHAR, new ColumnSize(2047));
            addColumn("ip", Types.VARCHAR, new ColumnSize(255));
            addColumn("username", Types.VARCHAR, new ColumnSize(255));
            addColumn("userrole", Types.VARCHAR, new ColumnSize(255));
            addColumn("time", Types.INTEGER, new ColumnSize(20));
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
            // sql
            addColumn("sql", Types.LONGVARCHAR, new ColumnSize(10240));
            // Browser Mark
            addColumn("browser", Types.VARCHAR, new ColumnSize(2047));
            // Memory used
            addColumn("memory", Types.NUMERIC, new ColumnSize(10));
        }

        @Override
        public void addNewColumnCompatibleOld(Connection conn, Dialect dialect) {
            Table table = getTable();
            // Each of the three columns is checked on its own, so a table lacking only memory gets
            // only memory; time is not among the columns checked here.
            if (table != null && !findColumnInTable("sql", conn, table)) {
                // Sizes repeat those in initColumns (10240, 2047, 10) and must be kept equal to
                // them.
                addColumnsToTable(
                        new Column("sql", Types.LONGVARCHAR, new ColumnSize(10240)), conn, table, dialect);
            }
            // Browser Mark
            if (table != null && !findColumnInTable("browser", conn, table)) {
                addColumnsToTable(
                        new Column("browser", Types.VARCHAR, new ColumnSize(2047)), conn, table, dialect);
            }
            // Memory used
            if (table != null && !findColumnInTable("memory", conn, table)) {
                addColumnsToTable(
                        new Column("memory", Types.NUMERIC, new ColumnSize(10)), conn, table, dialect);
            }
        }

    }

    /**
     * Base for the print table; it does not override addNewColumnCompatibleOld.
     */
    private abstract class NTRECORD extends AbstractTableObject {

        @Override
        public void initColumns() {
            addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            addColumn("param", Types.VARCHAR, new ColumnSize(2047));
            addColumn("ip", Types.VARCHAR, new ColumnSize(255));
            addColumn("username", Types.VARCHAR, new ColumnSize(255));
            addColumn("userrole", Types.VARCHAR, new ColumnSize(255));
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }
    }
    
    /**
     * For "fr_exerecord" this yields "create index fr_exerecord_index on " + table2SQL + "(" +
     * column2SQL("logtime") + " asc, " + column2SQL("type") + " asc)".
     */
    private String createNTRecordIndexSQL(String tableName, Dialect dialect) {
        StringBuffer index = new StringBuffer("create index ");
        index.append(tableName).append("_index on ");
        // The table and column names go through the dialect for quoting, but the index name is
        // appended as plain text.
        index.append(dialect.table2SQL(new Table(tableName))).append("(");
        index.append(dialect.column2SQL("logtime")).append(" asc, ");
        index.append(dialect.column2SQL("type")).append(" asc)");

        return index.toString();
    }

    /**
     * Same shape as createNTRecordIndexSQL with the name fixed to fr_errrecord.
     */
    private String createErrIndexSQL(Dialect dialect) {
        StringBuffer index = new StringBuffer("create index ");
        index.append("fr_errrecord").append("_index on ");
        index.append(dialect.table2SQL(new Table("fr_errrecord"))).append("(");
        index.append(dialect.column2SQL("logtime")).append(" asc, ");
        index.append(dialect.column2SQL("type")).append(" asc)");

        return index.toString();
    }

    /**
     * Same shape again for fr_schedulerecord, which matches ScheduleRecord.TABLE_NAME.
     */
    private String createScheduleIndexSQL(Dialect dialect) {
        StringBuffer index = new StringBuffer("create index ");
        index.append("fr_schedulerecord").append("_index on ");
        index.append(dialect.table2SQL(new Table("fr_schedulerecord"))).append("(");
        index.append(dialect.column2SQL("logtime")).append(" asc, ");
        index.append(dialect.column2SQL("type")).append(" asc)");

        return index.toString();
    }

    private String createFSIndexSQL(Dialect dialect) {
        StringBuffer index = new StringBuffer("create index ");
        index.append("fr_fsrecord").append("_index on ");
        index.append(dialect.table2SQL(new Table("fr_fsrecord"))).append("(");
        index.append(dialect.column2SQL("logtime")).append(" asc, ");
        // The second key column here is username, unlike the other indexes, which use type.
        index.append(dialect.column2SQL("username")).append(" asc)");

        return index.toString();
    }
}
