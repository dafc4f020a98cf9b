package com.fr.base;

import com.fr.data.AbstractTableDataSource;
import com.fr.data.DataTestKit;
import com.fr.data.TableDataSource;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class SynchronizedLiveDataModelUtilsTest {

    private static final String STAFF_CONNECTION = "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\">"
            + "<DatabaseName>livedb</DatabaseName></Connection>";

    @BeforeClass
    public static void setUp() throws Exception {
        DatasourceManager.getProviderInstance().putConnection("livedb", DataTestKit.staff("live"));
        try (java.sql.Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:live", "SA", "");
             Statement st = conn.createStatement()) {
            st.execute("CREATE PROCEDURE top_staff(IN minid INT) READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC "
                    + "DECLARE result CURSOR WITH RETURN FOR SELECT id, name FROM staff WHERE id >= minid ORDER BY id; "
                    + "OPEN result; END");
        }
        // server data sets and procedures, as datasource.xml holds them
        DataTestKit.reader("<DatasourceManager><TableDataMap>"
                + "<TableData name=\"server\" class=\"com.fr.data.impl.DBTableData\">" + STAFF_CONNECTION
                + "<Query>SELECT name FROM staff WHERE dept = 'B'</Query></TableData></TableDataMap>"
                + "<ProcedureMap><StoreProcedure name=\"proc\" class=\"com.fr.data.impl.storeproc.StoreProcedure\">"
                + STAFF_CONNECTION + "<Query>top_staff</Query><StoreParameters><StoreProcedureParameter>"
                + "<Attributes name=\"minid\" type=\"4\" schema=\"2147483645\"/><O t=\"I\">4</O>"
                + "</StoreProcedureParameter></StoreParameters></StoreProcedure></ProcedureMap></DatasourceManager>")
                .readXMLObject(DatasourceManager.getProviderInstance());
    }

    private static Calculator calculator() throws Exception {
        AbstractTableDataSource source = new AbstractTableDataSource() {
        };
        source.putTableData("emp", TableDataXmlUtils.readXMLTableData(DataTestKit.reader(
                "<TableData class=\"com.fr.data.impl.DBTableData\">" + STAFF_CONNECTION
                        + "<Query>SELECT name FROM staff ORDER BY id</Query></TableData>")));
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, source);
        return calculator;
    }

    @Test
    public void dataSetNameGivesItsModelOncePerCalculator() throws Exception {
        Calculator calculator = calculator();
        DataModel model = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "emp");
        assertEquals(5, model.getRowCount());
        assertEquals("Ann", model.getValueAt(0, 0));
        assertSame(model, SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "emp"));

        DataModel server = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "server");
        assertEquals(2, server.getRowCount());
        assertEquals("Dee", server.getValueAt(1, 0));
    }

    @Test
    public void procedureResultsAndPrefixedNames() throws Exception {
        Calculator calculator = calculator();
        DataModel procedure = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "proc");
        assertEquals(2, procedure.getRowCount());
        assertEquals("Eve", procedure.getValueAt(1, 1));
        DataModel table1 = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "proc_Table1");
        assertEquals(2, table1.getRowCount());

        // "emp" is a plain data set: a name it prefixes is not taken for one of its results
        DataModel none = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, "emp_x");
        assertFalse(none.hasRow(0));
    }
}
