/*
 * Reads table data, dictionaries, conditions, connection maps and data sources from XML strings
 * and writes them back, checking that each round trip keeps the object equal and the text stable.
 * Class names outside the current packages are also covered. A known anonymous class name maps to
 * the shared empty table data, and an unknown one reads as null. A recursive tree data set built
 * over embedded rows exposes one generated column for each tree level. DataTestKit supplies the
 * reader and writer helpers.
 */
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.DataTestKit;
import com.fr.data.Dictionary;
import com.fr.data.TableDataSource;
import com.fr.data.condition.CommonCondition;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.util.function.NoneFunction;
import com.fr.file.DatasourceManager;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataSource;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TableDataXmlUtilsTest {

    /**
     * Stored under the JDBCTableData class name yet read as a DBTableData, keeping its row limit,
     * sharing flag, parameter p and query.
     */
    private static final String DB_TABLE_DATA = "<TableData name=\"ds\" class=\"com.fr.data.impl.JDBCTableData\">"
            + "<Parameters><Parameter><Attributes name=\"p\"/><O>x</O></Parameter></Parameters>"
            + "<Attributes maxMemRowCount=\"100\" shareTableData=\"true\"/>"
            + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
            + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"jdbc:hsqldb:mem:rt\" user=\"SA\"/></Connection>"
            + "<Query>SELECT * FROM t WHERE a = '${p}'</Query></TableData>";

    private static final String EMBEDDED = "<TableData class=\"com.fr.data.impl.EmbeddedTableData\">"
            + "<Column name=\"k\"/><Column name=\"v\"/><RowData>"
            + "<Row><O t=\"I\">1</O><O>one</O></Row><Row><O t=\"I\">2</O><O t=\"N\"/></Row></RowData></TableData>";

    private static final String DICTIONARY = "<Dictionary class=\"com.fr.data.impl.ListMap\"><CustomDictAttr>"
            + "<Dict><O t=\"I\">1</O><O>one</O></Dict><Dict><O>b</O><O>bee</O></Dict></CustomDictAttr></Dictionary>";

    private static final String CONDITION = "<Condition class=\"com.fr.data.condition.CommonCondition\">"
            + "<CNUMBER>2</CNUMBER><CNAME>v</CNAME><Compare op=\"3\"><O t=\"I\">10</O></Compare></Condition>";

    @Test
    public void tableDataDictionaryConditionRoundTrip() throws Exception {
        TableData db = TableDataXmlUtils.readXMLTableData(DataTestKit.reader(DB_TABLE_DATA));
        assertTrue(db instanceof DBTableData);
        assertEquals(100, ((DBTableData) db).getMaxMemRowCount());
        assertTrue(((DBTableData) db).isShareTableData());
        String once = DataTestKit.xml(pw -> TableDataXmlUtils.writeXMLTableData(pw, db, "ds"));
        TableData back = TableDataXmlUtils.readXMLTableData(DataTestKit.reader(once));
        assertEquals(db, back);
        // Writing, reading and writing again must give the same text, so the writer's output is
        // stable as well as readable.
        assertEquals(once, DataTestKit.xml(pw -> TableDataXmlUtils.writeXMLTableData(pw, back, "ds")));

        // The t attribute gives each cell's type: t="I" reads as an Integer and t="N" as null,
        // which the null check on the second row relies on.
        TableData embedded = TableDataXmlUtils.readXMLTableData(DataTestKit.reader(EMBEDDED));
        String embeddedXml = DataTestKit.xml(pw -> TableDataXmlUtils.writeXMLTableData(pw, embedded));
        DataModel model = TableDataXmlUtils.readXMLTableData(DataTestKit.reader(embeddedXml)).createDataModel(Calculator.createCalculator());
        assertEquals(2, model.getRowCount());
        assertEquals(1, model.getValueAt(0, 0));
        assertEquals("one", model.getValueAt(0, 1));
        assertNull(model.getValueAt(1, 1));

        // The ListMap class name reads as a CustomDictionary.
        Dictionary dict = TableDataXmlUtils.readXMLDictionary(DataTestKit.reader(DICTIONARY));
        assertTrue(dict instanceof CustomDictionary);
        String dictXml = DataTestKit.xml(pw -> TableDataXmlUtils.writeXMLDictionary(pw, dict));
        assertEquals(dict, TableDataXmlUtils.readXMLDictionary(DataTestKit.reader(dictXml)));

        // Only the column number taken from CNUMBER is checked directly; equality after the round
        // trip covers the name and the comparison.
        Condition condition = TableDataXmlUtils.readCondition(DataTestKit.reader(CONDITION));
        assertEquals(2, ((CommonCondition) condition).getColumnNumber());
        String conditionXml = DataTestKit.xml(pw -> TableDataXmlUtils.writeXMLCondition(pw, condition));
        assertEquals(condition, TableDataXmlUtils.readCondition(DataTestKit.reader(conditionXml)));
    }

    @Test
    public void connectionMapReplacesTheServerConnections() throws Exception {
        // A connection is registered before reading, so its absence afterwards shows that the map
        // replaces the whole set instead of adding to it.
        DatasourceManager.getProviderInstance().putConnection("old", DataTestKit.hsql("cmap"));
        // The second entry has no name; the read still completes and leaves entry a usable.
        XMLableReader reader = DataTestKit.reader("<ConnectionMap>"
                + "<Connection name=\"a\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"jdbc:hsqldb:mem:cmap\" user=\"SA\"/></Connection>"
                + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\"/></ConnectionMap>");
        TableDataXmlUtils.readXMLConnectionMap(reader);
        assertNull(DatasourceManager.getProviderInstance().getConnection("old"));
        DatasourceManager.getProviderInstance().getConnection("a").testConnection();
    }

    @Test
    public void oldAndUnknownClassNames() throws Exception {
        // The anonymous-class name maps to the shared EMPTY_TABLEDATA instance rather than a new
        // object, while an unknown class reads as null instead of throwing.
        assertSame(TableData.EMPTY_TABLEDATA, TableDataXmlUtils.readXMLTableData(DataTestKit.reader("<TableData class=\"com.fr.base.TableData$1\"/>")));
        assertNull(TableDataXmlUtils.readXMLTableData(DataTestKit.reader("<TableData class=\"no.such.Data\"/>")));
        // A function name in an older package still resolves to NoneFunction.
        assertTrue(TableDataXmlUtils.readXMLDataFunction("com.fr.data.function.NoneFunction") instanceof NoneFunction);

        // Even though it is named under package x, the class still reads as a file data source
        // whose filePath survives writing.
        DataSource file = TableDataXmlUtils.readXMLDataSource(DataTestKit.reader(
                "<DataSource class=\"x.FileDataSource\"><FileAttr filePath=\"a/b.xml\"/></DataSource>"));
        assertTrue(DataTestKit.xml(pw -> TableDataXmlUtils.writeXMLDataSource(pw, file)).contains("filePath=\"a/b.xml\""));
    }

    @Test
    public void oldTreeDataSetExpandsLevels() throws Exception {
        // The source holds the flat rows under the name org. Putting the source on the calculator
        // under TableDataSource.KEY is how the recursion data finds them.
        AbstractTableDataSource source = new AbstractTableDataSource() {
        };
        // Rows as (id, up): b under a, a as the root with a null parent, and c under b.
        source.putTableData("org", TableDataXmlUtils.readXMLTableData(DataTestKit.reader("<TableData class=\"x.EmbeddedTableData\">"
                + "<Column name=\"id\"/><Column name=\"up\"/><RowData><Row><O>b</O><O>a</O></Row><Row><O>a</O><O t=\"N\"/></Row>"
                + "<Row><O>c</O><O>b</O></Row></RowData></TableData>")));
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, source);
        // Columns 2 to 4 hold each row's path from the root, one level per column, and column 4 is
        // named FR_GEN_2.
        DataModel model = TableDataXmlUtils.readXMLTableData(DataTestKit.reader("<TableData class=\"x.GlobalRecursionTableData\">"
                + "<RecursionAttr originalTableDataName=\"org\" markFields=\"id\" parentmarkFields=\"up\"/></TableData>"))
                .createDataModel(calculator);
        assertEquals("FR_GEN_2", model.getColumnName(4));
        // Row 2 is c, whose path is a, b, c, filling all three levels.
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(model.getValueAt(2, 2), model.getValueAt(2, 3), model.getValueAt(2, 4)));
        // Row 0 is b, only two levels deep, so its path is a, b and the third level is null.
        assertEquals(Arrays.asList("a", "b", null), Arrays.asList(model.getValueAt(0, 2), model.getValueAt(0, 3), model.getValueAt(0, 4)));
    }
}
