/*
 * Checks that MultiFieldTableData turns the JSON array stored in one row's content column into
 * rows and columns. The platform connection comes from a ConfigProvider that is swapped in for the
 * test and restored afterwards. The parameter, read from XML, names the process "orders" and the
 * fields item and qty, which become the columns. The constructor's id value picks the row.
 */
package com.fr.data.impl;

import com.fr.base.ConfigProvider;
import com.fr.base.MultiFieldParameter;
import com.fr.data.DataTestKit;
import com.fr.general.ManagerFactory;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MultiFieldTableDataTest {

    @Test
    public void readsTheJsonArrayOfItsProcessTable() throws Exception {
        // Row 2 holds a real line break inside a JSON string value, because the Java "\n" lands in
        // the SQL literal.
        final Connection db = DataTestKit.hsql("multifield",
                "CREATE TABLE FR_T_ORDERS (id INT, content VARCHAR(1000))",
                "INSERT INTO FR_T_ORDERS VALUES (1, '[{\"item\":\"pen\",\"qty\":\"2\"},{\"item\":\"ink\"}]')",
                "INSERT INTO FR_T_ORDERS VALUES (2, '[{\"item\":\"two\nlines\",\"qty\":\"9\"}]')");
        // The provider is global, so the old one is put back in finally even when a check fails.
        ConfigProvider old = ManagerFactory.getConfigProvider();
        ManagerFactory.registerConfigProvider(new ConfigProvider() {
            public String getServletMapping() {
                return "ReportServer";
            }

            public Connection getPlatformConnection() {
                return db;
            }
        });
        try {
            check();
        } finally {
            ManagerFactory.registerConfigProvider(old);
        }
    }

    private static void check() throws Exception {
        MultiFieldParameter parameter = new MultiFieldParameter();
        DataTestKit.reader("<P><Attributes name=\"content\"/><MultiFieldAttr processName=\"orders\"/>"
                + "<Field name=\"item\"/><Field name=\"qty\"/></P>").readXMLObject(parameter);

        // Row id 1 holds two objects, which give two rows with columns item and qty in the order
        // of the Field elements.
        DataModel model = new MultiFieldTableData(parameter, "id", 1).createDataModel(Calculator.createCalculator());
        assertEquals(2, model.getColumnCount());
        assertEquals("qty", model.getColumnName(1));
        assertEquals(2, model.getRowCount());
        assertEquals("pen", model.getValueAt(0, 0));
        // The second object has no "qty" key, so the cell is null rather than an empty string.
        assertNull(model.getValueAt(1, 1));
        model.release();

        model = new MultiFieldTableData(parameter, "id", 2).createDataModel(Calculator.createCalculator());
        // The line break in the stored value comes back as <br/>.
        assertEquals("two<br/>lines", model.getValueAt(0, 0));
        model.release();
    }
}
