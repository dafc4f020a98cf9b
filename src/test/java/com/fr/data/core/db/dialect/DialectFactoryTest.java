/*
 * Exercises dialect selection and dialect-generated SQL against a fresh in-memory HSQLDB database
 * for each test. setUp builds a person table of five rows and a view of adults. Each test picks a
 * dialect from the connection, a driver name or a class name, then checks the result, often by
 * running the generated SQL on the same connection through the column helper. tearDown shuts the
 * database down so the next test starts empty.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.base.key.check.isoracle.DialectCheckIsOracleKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DialectFactoryTest {

    private Connection conn;

    @Before
    public void setUp() throws Exception {
        // System.nanoTime makes each in-memory database name unique, so no test sees rows left by
        // another.
        conn = DriverManager.getConnection("jdbc:hsqldb:mem:dialect" + System.nanoTime(), "sa", "");
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE person (id INT PRIMARY KEY, name VARCHAR(20), age INT)");
        st.execute("CREATE VIEW adults AS SELECT name FROM person WHERE age >= 18");
        st.close();
        PreparedStatement ps = conn.prepareStatement("INSERT INTO person VALUES (?, ?, ?)");
        for (int i = 1; i <= 5; i++) {
            ps.setInt(1, i);
            ps.setString(2, "p" + i);
            // Ages are 6, 12, 18, 24 and 30 for p1 to p5, so the adults view holds p3, p4 and p5.
            ps.setInt(3, i * 6);
            ps.executeUpdate();
        }
        ps.close();
    }

    @After
    public void tearDown() throws Exception {
        conn.createStatement().execute("SHUTDOWN");
        conn.close();
    }

    @Test
    public void dialectOfTheConnectedDatabase() {
        assertTrue(DialectFactory.generateDialect(conn) instanceof HSQLDialect);
        assertTrue(DialectFactory.generateDialect(conn, "org.hsqldb.jdbc.JDBCDriver") instanceof HSQLDialect);
        // A null connection and an unknown dialect class both fall back to the default dialect,
        // while an unknown driver gives null instead.
        assertSame(DialectFactory.getDefaultDialect(), DialectFactory.generateDialect((Connection) null));
        assertSame(DialectFactory.getDefaultDialect(), DialectFactory.getDialectByClassName("no.such.Dialect"));
        assertNull(DialectFactory.try2GenerateDialectByDriver("com.example.UnknownDriver"));
    }

    @Test
    public void oracleCheckRunsTheExecutorTheDialectRegistered() {
        assertFalse(DialectFactory.generateDialect(conn).execute(DialectCheckIsOracleKey.KEY));
        // Only the dialect chosen from an Oracle driver answers true for the Oracle check key.
        assertTrue(DialectFactory.try2GenerateDialectByDriver("oracle.jdbc.OracleDriver").execute(DialectCheckIsOracleKey.KEY));
    }

    @Test
    public void fetchTableViewKeyListsOnlyViews() throws Exception {
        Dialect dialect = DialectFactory.generateDialect(conn);
        TableProcedure[] views = dialect.execute(DialectFetchTableViewKey.KEY, new TableViewParameter(conn, null, "PUBLIC"));
        // HSQLDB stores unquoted names in upper case, hence ADULTS and PERSON. The view fetch
        // returns only the view, and getTableProcedure with false returns only the table.
        assertEquals(Arrays.asList("ADULTS"), names(views));
        assertEquals("VIEW", views[0].getType());
        assertEquals(Arrays.asList("PERSON"), names(dialect.getTableProcedure(null, conn, "PUBLIC", false)));
        assertTrue(Arrays.asList(dialect.getSchemas(conn)).contains("PUBLIC"));
    }

    @Test
    public void pagingSqlOfBothDialectsRunsOnTheDatabase() throws Exception {
        String sql = "SELECT name FROM person ORDER BY id";
        for (Dialect dialect : new Dialect[]{DialectFactory.generateDialect(conn), DialectFactory.getDefaultDialect()}) {
            assertTrue(dialect.supportsLimitOffset(sql));
            // Offset 2 with limit 2 over p1 to p5 gives p3 and p4, and the generated SQL still
            // runs although a trailing semicolon was passed in.
            assertEquals(Arrays.asList("p3", "p4"), column(dialect.getLimitString(sql + ";", 2, 2)));
            // The range 1 to 3 yields three rows here, p2, p3 and p4.
            assertEquals(Arrays.asList("p2", "p3", "p4"), column(dialect.getRowRangeSql("SELECT name FROM person", 1, 3, new String[]{"NAME"})));
            assertEquals(Arrays.asList("5"), column(dialect.getCountSql(sql)));
            // Row index 1, counted from zero, is p2.
            assertEquals(Arrays.asList("p2"), column(dialect.getSpecificRowSql(sql, 1)));
        }
        // The default dialect reports no limit/offset support for a procedure call.
        assertFalse(DialectFactory.getDefaultDialect().supportsLimitOffset("CALL some_proc()"));
    }

    @Test
    public void abstractDialectDefaultsCallTheDefaultDialect() {
        // An anonymous subclass with no overrides shows the defaults: names with spaces get double
        // quotes, paging comes from the default dialect, and the Oracle check is false.
        Dialect plain = new AbstractDialect() {
        };
        assertEquals("\"first name\"", plain.column2SQL("first name"));
        assertEquals(DialectFactory.getDefaultDialect().getLimitString("SELECT 1", 0, 3), plain.getLimitString("SELECT 1", 0, 3));
        assertFalse(plain.execute(DialectCheckIsOracleKey.KEY));
    }

    /**
     * Runs sql on the test connection and returns the first column of every row as strings, in
     * result order.
     */
    private List<String> column(String sql) throws Exception {
        List<String> values = new ArrayList<String>();
        ResultSet rs = conn.createStatement().executeQuery(sql);
        while (rs.next()) {
            values.add(rs.getString(1));
        }
        rs.close();
        return values;
    }

    private static List<String> names(TableProcedure[] tps) {
        List<String> names = new ArrayList<String>();
        for (TableProcedure tp : tps) {
            names.add(tp.getName());
        }
        return names;
    }
}
