/*
 * Checks that a program data set, a subclass of AbstractTableData that computes its own rows, runs
 * on a fresh instance filled with parameter values from the Calculator. The original keeps its
 * defaults. Squares returns one column with the squares 1..n, where n defaults to 3. Hidden
 * differs only in being a private class.
 */
package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class AbstractTableDataTest {

    // a program data set: the squares 1..n, n a parameter (default 3)
    public static class Squares extends AbstractTableData {
        public Squares() {
            // parameters is the inherited field, so the default n = 3 is also what getParameters
            // and equality see.
            parameters = new ParameterProvider[]{new Parameter("n", 3)};
        }

        private int n() {
            // Going through String.valueOf lets the Integer default 3 and a String value such as
            // "4" both parse.
            return Integer.parseInt(String.valueOf(parameters[0].getValue()));
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int columnIndex) {
            return "square";
        }

        public int getRowCount() {
            return n();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Worked number: row index 3 gives (3 + 1) * (3 + 1) = 16.
            return (rowIndex + 1) * (rowIndex + 1);
        }
    }

    private static class Hidden extends Squares {
    }

    @Test
    public void programDataSetRunsOnAFreshInstanceWithParameterValues() throws Exception {
        Squares squares = new Squares();
        Calculator calculator = Calculator.createCalculator();
        // n is supplied as the string "4" and is parsed by n() on the running instance.
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("n", "4")));
        DataModel model = squares.createDataModel(calculator);
        assertEquals(4, model.getRowCount());
        assertEquals(16, model.getValueAt(3, 0));
        // Four rows means indexes 0..3, so row 4 does not exist.
        assertFalse(model.hasRow(4));
        // The original still reports n = 3, which shows that the run used a separate instance.
        assertEquals(3, squares.getParameters(calculator)[0].getValue());

        // With no name space the default of 3 rows applies.
        assertEquals(3, squares.createDataModel(Calculator.createCalculator()).getRowCount());
        // without a public no-argument constructor nothing can be made
        assertSame(DataModel.EMPTY_DATAMODEL, new Hidden().createDataModel(calculator));
        // Still equal to a new Squares, so running left the original's parameters unchanged.
        assertEquals(new Squares(), squares.clone());
    }
}
