/*
 * Checks the named table-data store of AbstractTableDataSource: reading from XML, lookup,
 * renaming, removal by storing null, clone depth and a write-then-read round trip. Source is an
 * empty subclass that exists only because the base is abstract. names() drains the name iterator
 * into a list so that order can be compared.
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AbstractTableDataSourceTest {

    private static class Source extends AbstractTableDataSource {
    }

    private static List<String> names(AbstractTableDataSource source) {
        List<String> list = new ArrayList<String>();
        for (Iterator it = source.getTableDataNameIterator(); it.hasNext(); ) {
            list.add((String) it.next());
        }
        return list;
    }

    @Test
    public void namedTableDataKeptReadAndWritten() throws Exception {
        Source source = new Source();
        // Both the bare TableData element and the NameTableData wrapper are read, and the names
        // keep document order: e, then old.
        DataTestKit.reader("<R><TableDataMap>"
                + "<TableData name=\"e\" class=\"com.fr.data.impl.EmbeddedTableData\"><Column name=\"c\"/><RowData/></TableData>"
                + "<NameTableData name=\"old\"><TableData class=\"com.fr.data.impl.NameTableData\"><Name>e</Name></TableData></NameTableData>"
                + "</TableDataMap></R>").readXMLObject(source);
        assertEquals(List.of("e", "old"), names(source));
        // For a known name isEmptyTableData is expected to return the stored object, and after a
        // rename it returns null for the old name.
        assertTrue(source.isEmptyTableData("e") instanceof EmbeddedTableData);
        assertTrue(source.getTableData("old") instanceof NameTableData);

        assertTrue(source.renameTableData("e", "f"));
        assertNull(source.isEmptyTableData("e"));
        // Storing null under a name removes that entry instead of keeping a null value.
        source.putTableData("old", null);
        assertEquals(List.of("f"), names(source));

        Source copy = (Source) source.clone();
        assertEquals(source, copy);
        // The clone is equal yet holds its own copy of each table data, so removing "f" from the
        // copy leaves the source untouched.
        assertNotSame(source.getTableData("f"), copy.getTableData("f"));
        copy.removeTableData("f");
        assertEquals(List.of("f"), names(source));

        // writeXML is wrapped in an R element to match the shape the reader was given above.
        String xml = DataTestKit.xml(pw -> {
            pw.startTAG("R");
            source.writeXML(pw);
            pw.end();
        });
        Source back = new Source();
        DataTestKit.reader(xml).readXMLObject(back);
        assertEquals(source, back);
        back.clearAllTableData();
        // clearAllTableData leaves no names at all, not just empty entries.
        assertFalse(back.getTableDataNameIterator().hasNext());
    }
}
