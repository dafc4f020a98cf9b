/*
 * Builds Insert, Select and Update objects and runs them against a named embedded database. setUp
 * creates the log table there from a table-object layout. Statements go through JdbcTemplate.
 * Where clauses render as placeholders with dialect-quoted column names, and the values come back
 * intact. Other tests check that embedded databases are shared by name, that bad SQL throws
 * SQLException, and that a table object can find and add columns on an existing table.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.ResultSetExtractor;
import com.fr.data.impl.Connection;
import com.fr.record.JdbcTemplate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DMLTest {

    /**
     * Shared by every test; setUp creates a table with this name in each fresh database.
     */
    private static final Table LOG = new Table("d2_log");

    private Connection db;
    private java.sql.Connection conn;
    private Dialect dialect;

    /**
     * The layout of a log table; "type" and "time" are reserved words the dialect must quote.
     */
    private static class LogTable extends AbstractTableObject {
        protected void initColumns() {
            addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("name", Types.VARCHAR, new ColumnSize(50));
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            addColumn("trace", Types.LONGVARCHAR, new ColumnSize());
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }

        public Table getTable() {
            return LOG;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A name unique to each test gives it its own embedded database.
        db = DBUtils.getEmbeddedDB("d2dml" + System.nanoTime(), 2);
        conn = db.createConnection();
        dialect = DialectFactory.generateDialect(conn);
        // The anonymous module lists only LogTable, so generatorModuleTables creates just d2_log
        // on this connection.
        new AbstractModuleTables() {
            protected void initTableObjectList() {
                tableObjectList.add(new LogTable());
            }
        }.generatorModuleTables(conn);
    }

    @After
    public void tearDown() throws Exception {
        // Shutting the database down ends it, along with its data, before the connection closes.
        DBUtils.execute(conn, "SHUTDOWN");
        DBUtils.closeConnection(conn);
    }

    @Test
    public void embeddedDatabaseIsSharedByName() throws Exception {
        String name = "d2shared" + System.nanoTime();
        // Asking again by the same name returns the same instance, even with a different second
        // argument.
        assertSame(DBUtils.getEmbeddedDB(name, 2), DBUtils.getEmbeddedDB(name, 5));
    }

    @Test
    public void insertSelectUpdateBindTheirValues() throws Exception {
        JdbcTemplate template = new JdbcTemplate(db);
        // The quote and semicolon come back unchanged below, so the name is stored as a value, not
        // run as SQL text.
        template.execute(insert("O'Brien; DROP TABLE d2_log", 1, "t", "2024-01-02 03:04:05"));
        // Across the three inserts, logtime is given as a String, a java.util.Date and a
        // Timestamp, and each is accepted for the TIMESTAMP column.
        template.execute(insert("b", 2, "", new java.util.Date(Timestamp.valueOf("2024-01-03 00:00:00").getTime())));
        template.execute(insert("c", 3, "t", Timestamp.valueOf("2024-02-01 00:00:00")));

        Where january = new Where();
        january.addColumn("logtime", Types.TIMESTAMP, Where.GREATER_EQUALS, Timestamp.valueOf("2024-01-01 00:00:00"));
        // The upper bound is exclusive, so row c at exactly 2024-02-01 is left out and the first
        // two rows remain.
        january.addColumn("logtime", Types.TIMESTAMP, Where.LESS, "2024-02-01 00:00:00");
        Select select = new Select(LOG, january, dialect);
        select.addColumnName("name");
        select.addColumnName("type");
        assertEquals(Arrays.asList("O'Brien; DROP TABLE d2_log:1", "b:2"), rows(template, select));
        // Column names come out upper-cased and double-quoted, with each condition as a
        // placeholder, joined by AND in the order added.
        assertTrue(select.toSQL().endsWith("WHERE \"LOGTIME\" >= ? AND \"LOGTIME\" < ?"));

        Where later = new Where();
        // The first row fails the strict greater-than on its own time and b fails the non-empty
        // trace test, so only c is updated and the count is 1.
        later.addColumn("logtime", Types.TIMESTAMP, Where.GREATER, Timestamp.valueOf("2024-01-02 03:04:05"));
        later.addColumn("trace", Types.LONGVARCHAR, Where.NOT_EQUALS, "");
        Update update = new Update(LOG, later, dialect);
        update.addColumn("type", Types.TINYINT, 9);
        assertEquals(1, template.execute(update));

        // A null Where selects every row.
        Select all = new Select(LOG, null, dialect);
        all.addColumnName("name");
        all.addColumnName("type");
        assertEquals(Arrays.asList("O'Brien; DROP TABLE d2_log:1", "b:2", "c:9"), rows(template, all));
    }

    @Test
    public void badStatementsThrow() throws Exception {
        // An insert into a table that does not exist surfaces as SQLException from execute.
        Insert insert = new Insert(new Table("no_such_table"));
        insert.addColumn("name", Types.VARCHAR, "x");
        try {
            new JdbcTemplate(db).execute(insert);
            fail();
        } catch (SQLException expected) {
        }
        try {
            // The misspelt FROM makes the query invalid, and checkInColumnNames reports it as
            // SQLException.
            DBUtils.checkInColumnNames(conn, dialect, "SELECT name FORM d2_log");
            fail();
        } catch (SQLException expected) {
        }
        // For a valid query it returns the result column names, upper-cased by the database.
        assertEquals(Arrays.asList("NAME", "TYPE"), Arrays.asList(DBUtils.checkInColumnNames(conn, dialect, "SELECT name, type FROM d2_log")));
    }

    @Test
    public void tableObjectAddsColumnsAnOldTableLacks() throws Exception {
        LogTable table = new LogTable();
        // trace comes from the layout; browser does not exist until addColumnsToTable alters the
        // table.
        assertTrue(table.findColumnInTable("trace", conn, LOG));
        assertFalse(table.findColumnInTable("browser", conn, LOG));
        table.addColumnsToTable(new Column("browser", Types.VARCHAR, new ColumnSize(100)), conn, LOG, dialect);
        assertTrue(table.findColumnInTable("browser", conn, LOG));
        // a table that does not exist yet gets the column when it is created
        assertTrue(table.findColumnInTable("browser", conn, new Table("not_created")));
        // createTable on the already existing d2_log must complete without throwing.
        table.createTable(conn);
    }

    /**
     * Builds an insert into d2_log with the four columns other than ID, which is not set here.
     */
    private static Insert insert(String name, int type, String trace, Object logtime) {
        Insert insert = new Insert(LOG);
        insert.addColumn("name", Types.VARCHAR, name);
        insert.addColumn("type", Types.TINYINT, type);
        insert.addColumn("trace", Types.LONGVARCHAR, trace);
        insert.addColumn("logtime", Types.TIMESTAMP, logtime);
        return insert;
    }

    @SuppressWarnings("unchecked")
    private static List<String> rows(JdbcTemplate template, Select select) throws Exception {
        // Each row becomes name:type, and the list is returned as the query result and cast back
        // by the caller.
        return (List<String>) template.executeQuery(select, new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws Exception {
                List<String> rows = new ArrayList<String>();
                while (rs.next()) {
                    rows.add(rs.getString(1) + ":" + rs.getInt(2));
                }
                return rows;
            }
        });
    }
}
