/*
 * Runs DB table data built from XML against a registered staff database, checking column names,
 * row counts, values and parameter handling. The table data refers to its connection only by name,
 * so setUp registers staffdb once for the class. A missing name or a bad query is reported only
 * when the rows are first read.
 */
package com.fr.data.impl;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.data.DataTestKit;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DBTableDataTest {

    @BeforeClass
    public static void setUp() throws Exception {
        DatasourceManager.getProviderInstance().putConnection("staffdb", DataTestKit.staff("dbtabledata"));
    }

    /**
     * Builds the table data with a parameter min defaulting to 3000 and a connection looked up by
     * name. The query is placed inside XML text, so callers escape > as &gt;.
     */
    private static TableData dbTableData(String connectionName, String query) throws Exception {
        return TableDataXmlUtils.readXMLTableData(DataTestKit.reader(
                "<TableData class=\"com.fr.data.impl.DBTableData\">"
                        + "<Parameters><Parameter><Attributes name=\"min\"/><O t=\"I\">3000</O></Parameter></Parameters>"
                        + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>" + connectionName
                        + "</DatabaseName></Connection><Query>" + query + "</Query></TableData>"));
    }

    @Test
    public void queryOnNamedConnectionGivesItsRows() throws Exception {
        TableData td = dbTableData("staffdb", "SELECT name, salary FROM staff WHERE salary &gt; ${min} ORDER BY id");
        Calculator calculator = Calculator.createCalculator();
        // A value pushed on the calculator overrides the default: salary above 3600 leaves two
        // rows, the second with salary 4000.
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("min", 3600)));
        DataModel model = td.createDataModel(calculator);
        assertEquals(2, model.getColumnCount());
        assertEquals("NAME", model.getColumnName(0));
        assertEquals(2, model.getRowCount());
        assertEquals("Ann", model.getValueAt(0, 0));
        // compareTo ignores BigDecimal scale, which equals would not.
        assertEquals(0, new BigDecimal("4000").compareTo((BigDecimal) model.getValueAt(1, 1)));
        // hasRow checks an index without throwing; with two rows, index 2 is past the end.
        assertFalse(model.hasRow(2));
        model.release();

        // without a value the parameter's own default (3000) is used
        model = td.createDataModel(Calculator.createCalculator());
        assertEquals(3, model.getRowCount());
        model.release();
    }

    @Test
    public void missingConnectionAndBadSqlFailAsTableDataException() throws Exception {
        // Creating both models succeeds, and the failure surfaces only when rows are counted.
        DataModel[] models = {
                dbTableData("nowhere", "SELECT * FROM staff").createDataModel(Calculator.createCalculator()),
                dbTableData("staffdb", "SELECT * FROM no_such_table").createDataModel(Calculator.createCalculator())};
        for (DataModel model : models) {
            try {
                model.getRowCount();
                fail();
            } catch (TableDataException expected) {
                // Either cause must reach the caller as a TableDataException with a non-empty
                // message.
                assertTrue(expected.getMessage().length() > 0);
            }
        }
    }
}
