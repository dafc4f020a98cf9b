/*
 * Tests how a table-data column reference resolves to a zero-based index and how it is written to
 * and read from XML. The model comes from an embedded table with columns id, name and dept and no
 * rows.
 */
package com.fr.general.data;

import com.fr.data.DataTestKit;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.script.Calculator;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TableDataColumnTest {

    /**
     * The model has three columns, so the valid indexes are 0 to 2.
     */
    private static DataModel model() throws Exception {
        return TableDataXmlUtils.readXMLTableData(DataTestKit.reader("<TableData class=\"com.fr.data.impl.EmbeddedTableData\">"
                + "<Column name=\"id\"/><Column name=\"name\"/><Column name=\"dept\"/><RowData/></TableData>"))
                .createDataModel(Calculator.createCalculator());
    }

    private static TableDataColumn roundTrip(TableDataColumn column) throws Exception {
        // Writes the column inside a C element, the same element that readXML is then given.
        String xml = DataTestKit.xml(pw -> {
            pw.startTAG("C");
            TableDataColumn.writeXML(pw, column);
            pw.end();
        });
        return TableDataColumn.readXML(DataTestKit.reader(xml));
    }

    @Test
    public void columnByNameIndexAndFormula() throws Exception {
        DataModel model = model();
        Calculator calculator = Calculator.createCalculator();
        // Names resolve directly, while '#3' and the number 1 are one-based positions that give 2
        // and 0. Names or positions that do not exist give Integer.MIN_VALUE, and a formula is
        // evaluated first, so '=1+1' becomes position 2 and index 1.
        assertEquals(1, TableDataColumn.createColumn("name").getColumnIndex(model, calculator));
        assertEquals(2, TableDataColumn.createColumn("#3").getColumnIndex(model, calculator));
        assertEquals(0, TableDataColumn.createColumn(1).getColumnIndex(model, calculator));
        assertEquals(Integer.MIN_VALUE, TableDataColumn.createColumn("none").getColumnIndex(model, calculator));
        assertEquals(Integer.MIN_VALUE, TableDataColumn.createColumn(4).getColumnIndex(model, calculator));
        assertEquals(1, TableDataColumn.createColumn("=1+1").getColumnIndex(model, calculator));

        assertTrue(TableDataColumn.isFirstColumn(TableDataColumn.createColumn("id"), model));
        // Position 3 is the last of the three columns, and position 1 counts as the first column
        // whichever form refers to it.
        assertTrue(TableDataColumn.isLastColumn(TableDataColumn.createColumn(3), model));
        assertTrue(TableDataColumn.isFirstColumn(TableDataColumn.createColumn(1), model));
        assertFalse(TableDataColumn.isLastColumn(TableDataColumn.createColumn("id"), model));

        // A column survives an XML round trip, by name or by position, when compared with equals.
        assertEquals(TableDataColumn.createColumn("dept"), roundTrip(TableDataColumn.createColumn("dept")));
        assertEquals(TableDataColumn.createColumn(2), roundTrip(TableDataColumn.createColumn(2)));
        // The stored columnIndex attribute is zero-based, so 0 reads back as position 1.
        assertEquals(TableDataColumn.createColumn(1), TableDataColumn.readXML(DataTestKit.reader("<C columnIndex=\"0\"/>")));
    }
}
