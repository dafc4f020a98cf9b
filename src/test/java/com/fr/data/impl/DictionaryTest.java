/*
 * Reads dictionaries from XML and checks lookups from stored to shown value, listings of entries,
 * and filtering by a condition. Four kinds are covered: a custom list, one filtered by a formula
 * resolved from calculator parameters, one over two columns of embedded table data, and one over a
 * database table reached through a named connection. The models helper turns an entry iterator
 * into the list of stored values.
 */
package com.fr.data.impl;

import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.DataTestKit;
import com.fr.data.Dictionary;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DictionaryTest {

    private static Dictionary read(String xml) throws Exception {
        return TableDataXmlUtils.readXMLDictionary(DataTestKit.reader(xml));
    }

    /**
     * Keeps only the stored side of each entry, so the lists compare against keys.
     */
    private static List<Object> models(Iterator it) {
        List<Object> list = new ArrayList<Object>();
        while (it.hasNext()) {
            list.add(((Dictionary.MV) it.next()).getModel());
        }
        return list;
    }

    @Test
    public void customDictionaryMapsStoredToShownValues() throws Exception {
        Dictionary dict = read("<Dictionary class=\"com.fr.data.impl.CustomDictionary\"><CustomDictAttr>"
                + "<Dict><O t=\"I\">1</O><O>one</O></Dict><Dict><O t=\"I\">2</O><O>two</O></Dict>"
                + "<Dict><O t=\"I\">3</O><O>three</O></Dict></CustomDictAttr></Dictionary>");
        Calculator calculator = Calculator.createCalculator();
        assertEquals("one", dict.get(1, calculator));
        // The string "2" still finds the entry stored as Integer 2.
        assertEquals("two", dict.get("2", calculator));
        assertNull(dict.get(4, calculator));
        assertEquals(3, models(dict.entrys(calculator)).size());
        // The range 1 to 2 yields only the second entry.
        assertEquals(List.of(2), models(dict.entrys(calculator, 1, 2)));

        // With an empty column name the condition compares the stored values. It also hides
        // filtered entries from get, so key 1 now gives null.
        dict.setCondition(new CommonCondition("", Compare.GREATER_EQUAL, 2));
        assertEquals(List.of(2, 3), models(dict.entrys(calculator)));
        assertNull(dict.get(1, calculator));
    }

    @Test
    public void customDictionaryFilteredByAFormulaHidesItsValue() throws Exception {
        Dictionary dict = read("<Dictionary class=\"com.fr.data.impl.CustomDictionary\"><CustomDictAttr>"
                + "<Dict><O>F</O><O>female</O></Dict><Dict><O>M</O><O>male</O></Dict></CustomDictAttr></Dictionary>");
        // The formula =$hide takes its value from the calculator's parameters, here M, so only F
        // remains.
        dict.setCondition(new CommonCondition("", Compare.NOT_EQUAL, new Formula("=$hide")));
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("hide", "M")));
        assertEquals(List.of("F"), models(dict.entrys(calculator)));
    }

    @Test
    public void tableDataDictionaryUsesTwoColumnsOfItsRows() throws Exception {
        // The key column is named k, and ci="2" picks the second column v, as get("b") returning
        // Beta shows.
        Dictionary dict = read("<Dictionary class=\"com.fr.data.impl.TableDataMap\">"
                + "<TableData class=\"com.fr.data.impl.EmbeddedTableData\"><Column name=\"k\"/><Column name=\"v\"/><RowData>"
                + "<Row><O>a</O><O>Alpha</O></Row><Row><O>b</O><O>Beta</O></Row></RowData></TableData>"
                + "<KeyColumn columnName=\"k\"/><ValueColumn ci=\"2\"/></Dictionary>");
        Calculator calculator = Calculator.createCalculator();
        assertEquals("Beta", dict.get("b", calculator));
        assertNull(dict.get("c", calculator));
        // The condition names column k of the table data, leaving only key a.
        dict.setCondition(new CommonCondition("k", Compare.EQUALS, "a"));
        assertEquals(List.of("a"), models(dict.entrys(calculator)));
    }

    @Test
    public void databaseDictionaryReadsATableOnce() throws Exception {
        // The dictionary refers to its connection by the name dictdb, so that name must be
        // registered first.
        DatasourceManager.getProviderInstance().putConnection("dictdb", DataTestKit.staff("dictionary"));
        Dictionary dict = read("<Dictionary class=\"com.fr.data.impl.DBDict\">"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>dictdb</DatabaseName></Connection>"
                + "<DBDictAttr tableName=\"staff\" keyColumnName=\"id\" valueColumnName=\"name\"/></Dictionary>");
        Calculator calculator = Calculator.createCalculator();
        // Key 3 maps to the name Cid through the id and name columns of the staff table.
        assertEquals("Cid", dict.get(3, calculator));
        assertEquals(5, models(dict.entrys(calculator)).size());
        dict.setCondition(new CommonCondition("", Compare.GREATER, 3));
        // Of the five stored ids, only 4 and 5 are above 3.
        assertEquals(List.of(4, 5), models(dict.entrys(calculator)));

    }
}
