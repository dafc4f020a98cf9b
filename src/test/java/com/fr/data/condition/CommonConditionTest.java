/*
 * Checks CommonCondition as a row filter over a five-row embedded table. It covers each comparison
 * operator, a missing column, empty data, a given row list, a column number and a JSON round trip.
 * It also covers right-hand values from parameters, including multiple selection, single-value
 * evaluation and the index-assisted path of IndexDataModelFilterImpl. model() reads a fresh table
 * from XML on each call, and filter() runs a condition over all rows (a null row list) and returns
 * the matching row indexes in order.
 */
package com.fr.data.condition;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.DataTestKit;
import com.fr.data.core.Compare;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.impl.IndexDataModelFilterImpl;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class CommonConditionTest {

    // name, amount: (apple, 1) (banana, 5) (cherry, 10) (null, 5.0) (apricot, "7")
    private static DataModel model() throws Exception {
        return TableDataXmlUtils.readXMLTableData(DataTestKit.reader("<TableData class=\"com.fr.data.impl.EmbeddedTableData\">"
                + "<Column name=\"name\"/><Column name=\"amount\"/><RowData>"
                + "<Row><O>apple</O><O t=\"I\">1</O></Row><Row><O>banana</O><O t=\"I\">5</O></Row>"
                + "<Row><O>cherry</O><O t=\"I\">10</O></Row><Row><O t=\"N\"/><O t=\"D\">5.0</O></Row>"
                + "<Row><O>apricot</O><O>7</O></Row></RowData></TableData>")).createDataModel(Calculator.createCalculator());
    }

    private static int[] filter(String column, int op, Object value) throws Exception {
        return new CommonCondition(column, op, value).evalTableData(model(), null, 0, Calculator.createCalculator());
    }

    @Test
    public void filtersRowsByEachComparison() throws Exception {
        // Integer 5 in row 1 and double 5.0 in row 3 both match, so numbers are compared by value
        // across types.
        assertArrayEquals(new int[]{1, 3}, filter("amount", Compare.EQUALS, 5));
        // The string "5" still excludes rows 1 and 3, so it is compared as the number 5.
        assertArrayEquals(new int[]{0, 2, 4}, filter("amount", Compare.NOT_EQUAL, "5"));
        // Row 4's text "7" counts as greater than 5, alongside 10.
        assertArrayEquals(new int[]{2, 4}, filter("amount", Compare.GREATER, 5));
        assertArrayEquals(new int[]{1, 2, 3, 4}, filter("amount", Compare.GREATER_EQUAL, 5));
        assertArrayEquals(new int[]{0}, filter("amount", Compare.LESS, 5));
        // "AMOUNT" finds the amount column, so column names match without regard to case.
        assertArrayEquals(new int[]{0, 1, 3}, filter("AMOUNT", Compare.LESS_EQUAL, 5));
        assertArrayEquals(new int[]{0, 4}, filter("name", Compare.BEGIN_WITH, "ap"));
        // The null name in row 3 counts as not beginning with "ap".
        assertArrayEquals(new int[]{1, 2, 3}, filter("name", Compare.NOT_BEGIN_WITH, "ap"));
        assertArrayEquals(new int[]{0}, filter("name", Compare.END_WITH, "le"));
        assertArrayEquals(new int[]{1, 2, 3, 4}, filter("name", Compare.NOT_END_WITH, "le"));
        assertArrayEquals(new int[]{1}, filter("name", Compare.CONTAINS, "nan"));
        assertArrayEquals(new int[]{0, 2, 3, 4}, filter("name", Compare.NOT_CONTAIN, "nan"));
    }

    @Test
    public void missingColumnEmptyDataAndRowRange() throws Exception {
        // A column that does not exist yields no rows rather than an error.
        assertArrayEquals(new int[0], filter("colour", Compare.EQUALS, "red"));
        assertArrayEquals(new int[0], new CommonCondition("a", Compare.EQUALS, 1).evalTableData(DataModel.EMPTY_DATAMODEL, null, 0, Calculator.createCalculator()));
        // column number 2 wins over the name; rows outside the data are dropped
        CommonCondition byNumber = new CommonCondition("name", 2, new Compare(Compare.GREATER, 1));
        // Worked case: column 2 is amount. Row 4 ("7") and row 1 (5) are greater than 1, row 0
        // (amount 1) is not, and rows 9 and -1 lie outside the data. The matches keep the order of
        // the given list, 4 before 1.
        assertArrayEquals(new int[]{4, 1}, byNumber.evalTableData(model(), new int[]{4, 0, 1, 9, -1}, 0, Calculator.createCalculator()));
        CommonCondition fromJson = new CommonCondition();
        fromJson.parseJSON(byNumber.createJSON());
        // The full-table result is amount > 1, which shows that the column number survives the
        // JSON round trip.
        assertArrayEquals(new int[]{1, 2, 3, 4}, fromJson.evalTableData(model(), null, 0, Calculator.createCalculator()));
    }

    @Test
    public void rightValueFromParameterAndMultiSelection() throws Exception {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("p", 10)));
        CommonCondition condition = new CommonCondition("amount", Compare.EQUALS, new Parameter("p"));
        // p is 10, and only row 2 holds 10.
        assertArrayEquals(new int[]{2}, condition.evalTableData(model(), null, 0, calculator));

        JSONArray choice = new JSONArray();
        choice.put("apple");
        choice.put("cherry");
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("q", choice)));
        condition = new CommonCondition("name", Compare.EQUALS, new Parameter("q"));
        // An EQUALS against a JSON array of names matches any element, giving rows 0 and 2.
        assertArrayEquals(new int[]{0, 2}, condition.evalTableData(model(), null, 0, calculator));
        // NOT_EQUAL keeps rows matching no element, including row 3 with its null name.
        assertArrayEquals(new int[]{1, 3, 4}, new CommonCondition("name", Compare.NOT_EQUAL, new Parameter("q")).evalTableData(model(), null, 0, calculator));
    }

    @Test
    public void oneValueIsComparedWithTheFormulaOrParameterValue() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("limit", 5);
        values.put("who", "Ann");
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(values));
        // With an empty column name, eval compares the single value 5 with the formula result
        // limit = 5.
        assertTrue(new CommonCondition("", Compare.EQUALS, new Formula("=limit")).eval(5, calculator));
        assertTrue(new CommonCondition("", Compare.EQUALS, new Parameter("who")).eval("Ann", calculator));
    }

    @Test
    public void indexNarrowsEqualsToRowsOfTheSameValue() throws Exception {
        DefaultIndexDataModel indexed = new DefaultIndexDataModel(model());
        IndexDataModelFilterImpl filter = new IndexDataModelFilterImpl();
        Calculator calculator = Calculator.createCalculator();
        // The string "5.00" finds rows 1 and 3 through the index, so index lookup also compares
        // numbers by value.
        assertArrayEquals(new int[]{1, 3}, filter.getFilterRowsByIndex(new CommonCondition("amount", Compare.EQUALS, "5.00"), indexed, null, calculator));
        // Restricted to rows 0 and 3, only row 3 holds 5.
        assertArrayEquals(new int[]{3}, filter.getFilterRowsByIndex(new CommonCondition("amount", Compare.EQUALS, 5), indexed, new int[]{0, 3}, calculator));
        int[] range = {0, 2};
        // For GREATER the given rows come back unchanged, row 0 with amount 1 included, so the
        // index step narrows only EQUALS.
        assertArrayEquals(range, filter.getFilterRowsByIndex(new CommonCondition("amount", Compare.GREATER, 5), indexed, range, calculator));
    }
}
