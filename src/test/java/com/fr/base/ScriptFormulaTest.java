/*
 * Runs ScriptFormula, JavaScript behind "=", with ${name} parameters taken from the calculator's
 * name space. It also checks which parameters and cells a script names.
 */
package com.fr.base;

import com.fr.general.FArray;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScriptFormulaTest {

    @Test
    public void evaluatesJavaScriptWithAParameterRenderedIn() throws Exception {
        Calculator calculator = Calculator.createCalculator();
        // Makes count resolve to the text "3,4,5" inside ${count}.
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("count", "3,4,5")));
        ScriptFormula formula = new ScriptFormula("=var a = array('${count}'); return int(a[0]) * number(a[2]) + a.length;");
        // array('3,4,5') gives three items, so int('3') * number('5') + 3 = 15 + 3 = 18.
        assertEquals(18, ((Number) formula.evalValue(calculator)).intValue());

        // an object result comes back as the array of its values
        Object values = new ScriptFormula("=return {x: '${count}', y: 2};").evalValue(calculator);
        assertTrue(values instanceof FArray);
        // The values come in key order: x's text "3,4,5", then 2.
        assertEquals("3,4,5", ((FArray) values).elementAt(0));
        assertEquals(2, ((FArray) values).length());
    }

    @Test
    public void namesItsParametersAndCells() {
        ScriptFormula formula = new ScriptFormula("=return ${a} + ${B2} + ${a};");
        // a is listed once though used twice; B2 is reported as a cell, not a parameter.
        assertEquals("[a]", java.util.Arrays.toString(formula.dependence(Calculator.createCalculator())));
        assertEquals("[B2]", java.util.Arrays.toString(formula.getRelatedColumnRows()));
    }
}
