/*
 * Checks JDBC connections against in-memory HSQLDB: testing, opening, schema support and failure
 * on a bad URL. Named connections resolve through the DatasourceManager registry, which the tests
 * write under NAME and tearDown clears. The last test writes a connection to XML, checks that the
 * plain password is absent from the text, and reads it back into an equal object.
 */
package com.fr.data.impl;

import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.After;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ConnectionTest {

    private static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";
    private static final String NAME = "d2-connection-test";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own connection
     * object for the same in-memory URL.
     */
    private final JDBCDatabaseConnection database = new JDBCDatabaseConnection(DRIVER, "jdbc:hsqldb:mem:d2conn", "sa", "");

    @After
    public void tearDown() {
        // Putting null under the name clears the registration so later tests cannot resolve it.
        DatasourceManager.getProviderInstance().putConnection(NAME, null);
    }

    @Test
    public void jdbcConnectionTestsAndHandsOutPooledConnections() throws Exception {
        database.testConnection();
        java.sql.Connection conn = database.createConnection();
        ResultSet rs = conn.createStatement().executeQuery("VALUES 42");
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
        conn.close();
        // A reachable HSQLDB database reports schema support.
        assertTrue(database.hasSchema());
    }

    @Test
    public void badUrlFailsTheTestAndTheConnection() throws Exception {
        // This URL is not an HSQLDB one, and both calls below are expected to throw SQLException.
        JDBCDatabaseConnection bad = new JDBCDatabaseConnection(DRIVER, "jdbc:nosuchdb://127.0.0.1/x", "sa", "");
        try {
            bad.testConnection();
            fail();
        } catch (SQLException expected) {
        }
        try {
            bad.createConnection();
            fail();
        } catch (SQLException expected) {
        }
        // hasSchema answers false on failure instead of throwing.
        assertFalse(bad.hasSchema());
    }

    @Test
    public void nameConnectionFindsItsConnectionThroughTheDatasourceManager() throws Exception {
        DatasourceManager.getProviderInstance().putConnection(NAME, database);
        NameDatabaseConnection byName = new NameDatabaseConnection(NAME);
        // each of these used to need an earlier lookup of the named connection
        assertTrue(byName.hasSchema());
        // The JSON form shows the registered connection's url, not the name.
        assertEquals("jdbc:hsqldb:mem:d2conn", new NameDatabaseConnection(NAME).toJSONObject().getString("url"));
        List<String> names = new ArrayList<String>();
        // The name is added to the list because the resolved connection is a
        // JDBCDatabaseConnection, giving one entry.
        new NameDatabaseConnection(NAME).addConnection(names, NAME, new Class[]{JDBCDatabaseConnection.class});
        assertEquals(1, names.size());

        byName.testConnection();
        byName.createConnection().close();
        assertEquals(DRIVER, byName.getDriver());
        // A dialect can also be chosen by connection name, which here resolves to the HSQL dialect
        // of the registered database.
        assertTrue(DialectFactory.getDialectByName(NAME) instanceof HSQLDialect);
    }

    @Test
    public void missingNamedConnectionThrows() throws Exception {
        try {
            new NameDatabaseConnection("d2-no-such-connection").createConnection();
            fail();
        } catch (RuntimeException expected) {
            // The message ends with a colon followed by the missing name.
            assertTrue(expected.getMessage().endsWith(":d2-no-such-connection"));
        }
    }

    @Test
    public void xmlKeepsSettingsWithoutPlainPassword() throws Exception {
        JDBCDatabaseConnection original = new JDBCDatabaseConnection(DRIVER, "jdbc:hsqldb:mem:d2xml", "sa", "secret");
        original.setNewCharsetName("GBK");
        DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
        attr.setMaxActive(7);
        original.setDbcpAttr(attr);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Connection");
        original.writeXML(writer);
        writer.end();
        writer.flush();
        // The written XML must not contain the password as plain text, yet reading it back below
        // yields the password again.
        assertFalse(out.toString().contains("secret"));

        // The DBConnection tag name yields an empty JDBCDatabaseConnection for the reader to fill
        // in.
        JDBCDatabaseConnection read = (JDBCDatabaseConnection) ConnectionFactory.readDatabaseFromXML("DBConnection");
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        // Equality covers the settings as a whole; the password, charset and pool size are then
        // checked one by one.
        assertEquals(original, read);
        assertNotSame(original, read);
        assertEquals("secret", read.getPassword());
        assertEquals("GBK", read.getNewCharsetName());
        assertEquals(7, read.getDbcpAttr().getMaxActive());
    }
}
