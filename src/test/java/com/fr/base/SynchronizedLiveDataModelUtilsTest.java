/*
 * Checks how SynchronizedLiveDataModelUtils.getSELiveDataModel4Share resolves a name to a data
 * model. The name may be a data set of the calculator's table data source, a server data set, or a
 * stored procedure or one of its results. It may also be a procedure saved under a data set name
 * plus "from655". setUp builds an in-memory HSQLDB database with a procedure and writes the server
 * datasource.xml. It reads that file once under a temporary env, which it then removes again. Each
 * test builds a fresh calculator whose source holds the data set emp.
 */
package com.fr.base;

import com.fr.data.AbstractTableDataSource;
import com.fr.data.DataTestKit;
import com.fr.data.TableDataSource;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.dav.LocalEnv;
import com.fr.file.DatasourceManager;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SynchronizedLiveDataModelUtilsTest {

    /**
     * Refers to the connection by name; livedb exists only in datasource.xml, so the data sets
     * work only after setUp has read that file.
     */
    private static final String STAFF_CONNECTION = "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\">"
            + "<DatabaseName>livedb</DatabaseName></Connection>";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() throws Exception {
        // Fills the in-memory database live, whose staff table the queries and the procedure read.
        DataTestKit.staff("live");
        try (java.sql.Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:live", "SA", "");
             Statement st = conn.createStatement()) {
            // Returns one result set: id and name of the staff with id at or above minid, ordered
            // by id.
            st.execute("CREATE PROCEDURE top_staff(IN minid INT) READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC "
                    + "DECLARE result CURSOR WITH RETURN FOR SELECT id, name FROM staff WHERE id >= minid ORDER BY id; "
                    + "OPEN result; END");
        }
        // the server's connections, data sets and procedures, from the env's resources/datasource.xml
        File webInf = tmp.newFolder("WEB-INF");
        new File(webInf, "resources").mkdirs();
        // Type 4 is java.sql.Types.INTEGER. proc passes minid 4, and old_dsfrom655 passes minid 3.
        Files.write(new File(webInf, "resources/datasource.xml").toPath(), ("<DatasourceManager><ConnectionMap>"
                + "<Connection name=\"livedb\" class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr "
                + "driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"jdbc:hsqldb:mem:live\" user=\"SA\"/></Connection></ConnectionMap>"
                + "<TableDataMap><TableData name=\"server\" class=\"com.fr.data.impl.DBTableData\">" + STAFF_CONNECTION
                + "<Query>SELECT name FROM staff WHERE dept = 'B'</Query></TableData></TableDataMap>"
                + "<ProcedureMap><StoreProcedure name=\"proc\" class=\"com.fr.data.impl.storeproc.StoreProcedure\">"
                + STAFF_CONNECTION + "<Query>top_staff</Query><StoreParameters><StoreProcedureParameter>"
                + "<Attributes name=\"minid\" type=\"4\" schema=\"2147483645\"/><O t=\"I\">4</O>"
                + "</StoreProcedureParameter></StoreParameters></StoreProcedure>"
                + "<StoreProcedure name=\"old_dsfrom655\" class=\"com.fr.data.impl.storeproc.StoreProcedure\">"
                + STAFF_CONNECTION + "<Query>top_staff</Query><StoreParameters><StoreProcedureParameter>"
                + "<Attributes name=\"minid\" type=\"4\" schema=\"2147483645\"/><O t=\"I\">3</O>"
                + "</StoreProcedureParameter></StoreParameters></StoreProcedure></ProcedureMap></DatasourceManager>")
                .getBytes(StandardCharsets.UTF_8));
        // The env is set only while reading; the finally clears it again.
        GeneralContext.setEnvProvider(new LocalEnv(webInf.getAbsolutePath()));
        try {
            assertTrue(DatasourceManager.getProviderInstance().readXMLFile());
        } finally {
            GeneralContext.setEnvProvider(null);
        }
    }

    private static Calculator calculator() throws Exception {
        AbstractTableDataSource source = new AbstractTableDataSource() {
        };
        source.putTableData("emp", TableDataXmlUtils.readXMLTableData(DataTestKit.reader(
                "<TableData class=\"com.fr.data.impl.DBTableData\">" + STAFF_CONNECTION
                        + "<Query>SELECT name FROM staff ORDER BY id</Query></TableData>")));
        Calculator calculator = Calculator.createCalculator();
        // emp is reached through the source stored under TableDataSource.KEY.
        calculator.setAttribute(TableDataSource.KEY, source);
        return calculator;
    }

    @Test
    public void dataSetNameGivesItsModelOncePerCalculator() throws Exception {
        Calculator calculator = calculator();
        DataModel model = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "emp");
        // All five staff rows; ordered by id, the first is Ann.
        assertEquals(5, model.getRowCount());
        assertEquals("Ann", model.getValueAt(0, 0));
        // The same object again: the model is kept per calculator and shared, not queried a second
        // time.
        assertSame(model, SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "emp"));

        DataModel server = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "server");
        // The server data set from datasource.xml: two staff in dept B, the second being Dee.
        assertEquals(2, server.getRowCount());
        assertEquals("Dee", server.getValueAt(1, 0));
    }

    @Test
    public void procedureResultsAndPrefixedNames() throws Exception {
        Calculator calculator = calculator();
        DataModel procedure = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "proc");
        // With minid 4 the procedure returns ids 4 and 5, so 2 rows; column 1 holds the name, Eve
        // in the second row.
        assertEquals(2, procedure.getRowCount());
        assertEquals("Eve", procedure.getValueAt(1, 1));
        // The procedure's name plus "_Table1" gives its first result, the same 2 rows.
        DataModel table1 = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "proc_Table1");
        assertEquals(2, table1.getRowCount());

        // "emp" is a plain data set: a name it prefixes is not taken for one of its results
        DataModel none = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "emp_x");
        // An unresolved name gives an empty model rather than null.
        assertFalse(none.hasRow(0));

        // a procedure kept under the data set's own name (+ "from655") gives its first result
        DataModel old = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "old_ds");
        // Resolved through old_dsfrom655 with minid 3: ids 3, 4 and 5, so 3 rows.
        assertEquals(3, old.getRowCount());
    }
}
