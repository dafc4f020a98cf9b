/*
 * Checks how MultiTDTableData keeps its member names, resolves them through its table data source,
 * gathers their parameters and survives an XML round trip. Names are only strings until a source
 * is set. After that, members() resolves them in the order they were added.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.DataTestKit;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MultiTDTableDataTest {

    /**
     * The smallest concrete subclass; members() exposes the resolved list so the test can inspect
     * it.
     */
    public static class Counts extends MultiTDTableData {
        public DataModel createDataModel(Calculator calculator) {
            return DataModel.EMPTY_DATAMODEL;
        }

        List members() {
            return createTableDataList();
        }
    }

    /**
     * Each DBTableData gets one parameter with a given name, so the members can be told apart by
     * their parameters.
     */
    private static TableData dbWithParameter(String name) throws Exception {
        return TableDataXmlUtils.readXMLTableData(DataTestKit.reader("<TableData class=\"com.fr.data.impl.DBTableData\">"
                + "<Parameters><Parameter><Attributes name=\"" + name + "\"/></Parameter></Parameters><Query>SELECT 1</Query></TableData>"));
    }

    @Test
    public void membersComeFromItsSourceByName() throws Exception {
        AbstractTableDataSource source = new AbstractTableDataSource() {
        };
        TableData a = dbWithParameter("pa");
        source.putTableData("a", a);
        source.putTableData("b", dbWithParameter("pb"));

        Counts multi = new Counts();
        assertTrue(multi.addTableData("a"));
        // Adding a name twice, or a blank name, returns false and adds nothing.
        assertFalse(multi.addTableData("a"));
        assertFalse(multi.addTableData(" "));
        multi.addTableData("b");
        // A name with no table in the source is still kept; it resolves to null.
        multi.addTableData("missing");
        multi.setTableDataSource(source);

        // Three entries in the order added: a, b, and null for "missing".
        List members = multi.members();
        assertEquals(3, members.size());
        assertEquals(a, members.get(0));
        // The member equals the stored table data but is a different object.
        assertNotSame(a, members.get(0));
        assertNull(members.get(2));
        // Parameters follow member order: pa from a, then pb from b.
        ParameterProvider[] parameters = multi.getParameters(Calculator.createCalculator());
        assertEquals("pa", parameters[0].getName());
        assertEquals("pb", parameters[1].getName());

        // writeXMLWithSource also writes the source, so the copy read back can find "a" by name.
        String xml = DataTestKit.xml(pw -> {
            pw.startTAG("TableData");
            multi.writeXMLWithSource(pw);
            pw.end();
        });
        Counts back = new Counts();
        DataTestKit.reader(xml).readXMLObject(back);
        assertEquals(multi, back);
        assertEquals(a, back.getTableDataSource().getTableData("a"));
        // Removing the unresolved name succeeds, which leaves the two real members.
        assertTrue(back.removeTableData("missing"));
        assertEquals(2, back.getTableDataCount());
    }
}
