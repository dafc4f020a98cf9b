/*
 * Tests the formula calculator: evaluation, operator precedence, number and string conversions,
 * and name lookup through pushed name spaces and thread-saved parameters. It also covers error
 * values versus parse failures, and functions that receive their arguments as unevaluated nodes.
 * The default name space is registered once before any test, and thread-saved parameters are
 * cleared after each test. Evaluation errors come back as Primitive constants such as ERROR_NAME
 * and ERROR_VALUE, while malformed formulas throw UtilEvalError.
 */
package com.fr.script;

import com.fr.base.DefaultNameSpace;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.data.EvalFormulaAction;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class CalculatorTest {

    @BeforeClass
    public static void registerDefaultNameSpace() {
        // as ServerModule.start() does
        StableFactory.registerMarkedObject("com.fr.stable.script.NameSpace", DefaultNameSpace.getInstance());
    }

    @After
    public void clearThread() {
        // Thread-saved parameters outlive a single test, so they are cleared after each one to
        // keep values from leaking into the next.
        Calculator.clearThreadSavedParameter();
    }

    /**
     * Uses a new calculator per call, so name spaces pushed elsewhere are not seen.
     */
    private static Object eval(String formula) throws UtilEvalError {
        return Calculator.createCalculator().eval(formula);
    }

    @Test
    public void evaluatesFormulasWithAParameterPushedThroughTheMapNameSpace() throws Exception {
        Calculator calculator = Calculator.createCalculator();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("price", 12);
        map.put("name", "pen");
        ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(map);
        calculator.pushNameSpace(nameSpace);
        // "$price" and plain "price" both resolve to 12: 12*3+1 gives the Integer 37.
        assertEquals(37, calculator.eval("=$price * 3 + 1"));
        // evalValue takes the formula without a leading "=". "NAME" finds "name", so names ignore
        // case, and & joins text: "pen" & ": " & 36.
        assertEquals("pen: 36", calculator.evalValue("NAME & \": \" & price*3"));
        assertEquals(Boolean.TRUE, calculator.eval("=price >= 12"));
        calculator.removeNameSpace(nameSpace);
        // After removal the name is unknown and yields ERROR_NAME instead of throwing; dividing by
        // zero yields ERROR_VALUE.
        assertSame(Primitive.ERROR_NAME, calculator.eval("=price"));
        assertSame(Primitive.ERROR_VALUE, calculator.eval("=1/0"));
    }

    @Test
    public void precedence() throws Exception {
        // Multiplication and division first: 2 + 12 - 3 = 11.
        assertEquals(11, eval("=2+3*4-6/2"));
        assertEquals(20, eval("=(2+3)*4"));
        assertEquals(-6, eval("=-2*3"));
        // Left to right: (8/2)/2 = 2, not 8/(2/2) = 8.
        assertEquals(2, eval("=8/2/2"));
        assertEquals(1, eval("=5-3-1"));
        // + binds tighter than &: 1+2 gives 3, then 3 & 3 gives "33".
        assertEquals("33", eval("=1+2&3"));
        // Comparison binds loosest: (1+2) = 3.
        assertEquals(Boolean.TRUE, eval("=1+2=3"));
        // & binds before <>, comparing "a1" with "a2".
        assertEquals(Boolean.TRUE, eval("=\"a\"&1<>\"a\"&2"));
    }

    @Test
    public void aResultWithoutFractionIsWhole() throws Exception {
        // A fraction stays a Double, while a whole result such as 6/3 or 2.5*4 comes back as an
        // Integer.
        assertEquals(2.5, eval("=10/4"));
        assertEquals(2, eval("=6/3"));
        assertEquals(10, eval("=2.5*4"));
        // 3000000000 is beyond the int range, so the result is a Long.
        assertEquals(3000000000L, eval("=1500000000*2"));
        // Binary floating-point error is kept as is, with no rounding.
        assertEquals(0.30000000000000004, eval("=0.1+0.2"));
        assertEquals(1.5e3, eval("=1.5e3"));
    }

    @Test
    public void stringsAndNumbers() throws Exception {
        // + adds when the string is numeric ("1"+2 = 3) but joins otherwise ('a'+1 = "a1"); single
        // quotes also delimit strings.
        assertEquals(3, eval("=\"1\"+2"));
        assertEquals("a1", eval("='a'+1"));
        // Backslash escapes a double quote inside a string literal.
        assertEquals("say \"hi\"", eval("=\"say \\\"hi\\\"\""));
        assertEquals("12", eval("=1&2"));
        assertSame(Primitive.ERROR_VALUE, eval("=\"a\"*2"));
        // A string against a number compares as numbers ("10" > 9); two strings compare as text,
        // so "10" < "9".
        assertEquals(Boolean.TRUE, eval("=\"10\">9"));
        assertEquals(Boolean.TRUE, eval("=\"10\"<\"9\""));
        assertEquals(Boolean.TRUE, eval("=\"b\">\"a\""));
        // 2 equals "2.0" as numbers, but "A" and "a" differ, so string equality keeps case.
        assertEquals(Boolean.TRUE, eval("=2=\"2.0\""));
        assertEquals(Boolean.FALSE, eval("=\"A\"=\"a\""));
    }

    @Test
    public void namesOfTheDefaultNameSpaceAndTheThread() throws Exception {
        assertEquals(Boolean.TRUE, eval("=TRUE"));
        assertEquals(Boolean.FALSE, eval("=false=true"));
        // null evaluates to Primitive.NULL and acts as 0 in + and as empty text in &.
        assertSame(Primitive.NULL, eval("=null"));
        assertEquals(1, eval("=null+1"));
        assertEquals("x", eval("=null&\"x\""));
        // A thread-saved parameter is seen through $saved; after clearing, the name is unknown
        // again.
        Calculator.putThreadSavedParameter("saved", 4);
        assertEquals(5, eval("=$saved+1"));
        Calculator.clearThreadSavedParameter();
        assertSame(Primitive.ERROR_NAME, eval("=saved"));
    }

    @Test
    public void theLastPushedNameSpaceWins() throws Exception {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("a", 1)));
        NameSpace top = ParameterMapNameSpace.create(Collections.singletonMap("a", 2));
        calculator.pushNameSpace(top);
        // The most recently pushed name space is searched first; removing it uncovers the earlier
        // value.
        assertEquals(2, calculator.eval("=a"));
        calculator.removeNameSpace(top);
        assertEquals(1, calculator.eval("=a"));
    }

    @Test
    public void processParametersTakesKnownValuesAndEvaluatesFormulas() {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("a", 2)));
        // "a" takes 2 from the name space rather than its own 1. The Formula for "b" is evaluated
        // to 2*10 = 20. The plain string "=a" for "c" is kept as text.
        ParameterProvider[] processed = Calculator.processParameters(calculator, new ParameterProvider[]{
                new Parameter("a", 1), new Parameter("b", new Formula("=a*10")), new Parameter("c", "=a")});
        assertEquals(2, processed[0].getValue());
        assertEquals(20, processed[1].getValue());
        assertEquals("=a", processed[2].getValue());
    }

    @Test
    public void errorsOfEvaluation() throws Exception {
        // An unknown function and an unknown name both give ERROR_NAME.
        assertSame(Primitive.ERROR_NAME, eval("=NO_SUCH_FUNCTION_XYZ(1)"));
        assertSame(Primitive.ERROR_NAME, eval("=unknownName + 1"));
        // An error value carries through & and through comparison rather than being turned into
        // text or a boolean.
        assertSame(Primitive.ERROR_VALUE, eval("=1/0 & \"x\""));
        assertSame(Primitive.ERROR_VALUE, eval("=1/0 > 1"));
        assertSame(Primitive.ERROR_VALUE, eval("=-\"x\""));
        // These are malformed, so they throw UtilEvalError instead of giving an error value.
        for (String bad : new String[]{"=1+", "=(1", "=\"open", "=1 2", "=", "=f(1,", "=#"}) {
            try {
                eval(bad);
                fail(bad);
            } catch (UtilEvalError expected) {
                // a parse failure
            }
        }
        // EvalFormulaAction turns a parse failure into Primitive.NULL and evaluates a well-formed
        // formula normally.
        assertSame(Primitive.NULL, EvalFormulaAction.EVAL_STRING.eval(Calculator.createCalculator(), "=1+"));
        assertSame(Primitive.NULL, EvalFormulaAction.EVAL_EXPRESSION.eval(Calculator.createCalculator(), "=(1"));
        assertEquals(3, EvalFormulaAction.EVAL_EXPRESSION.eval(Calculator.createCalculator(), "=1+2"));
    }

    @Test
    public void aFunctionOfTypeHAGetsItsArgumentsUnevaluated() throws Exception {
        Calculator calculator = Calculator.createCalculator();
        // Knows only the name FIRSTGOOD and returns null for every other function name.
        calculator.pushNameSpace(new AbstractNameSpace() {
            public com.fr.stable.script.Function getMethod(Object name, CalculatorProvider cal) {
                return "FIRSTGOOD".equals(name) ? new FirstGood() : null;
            }
        });
        // run gets the nodes themselves and evaluates only the first
        assertEquals(7, calculator.eval("=FIRSTGOOD(3+4, 1/0)"));
        // Parsing alone does not evaluate anything, and exString gives back the formula text.
        assertEquals("FIRSTGOOD(3+4, 1/0)", calculator.parse("FIRSTGOOD(3+4, 1/0)").exString(calculator));
    }

    /**
     * Being of type HA, it gets its arguments as nodes and evaluates only the first, so the 1/0 in
     * the second is never evaluated.
     */
    public static class FirstGood extends AbstractFunction {
        public int getType() {
            return HA;
        }

        public Object run(Object[] nodes) {
            try {
                // Evaluates the first node with the calculator that runs the function; a failure
                // becomes ERROR_VALUE.
                return getCalculator().evalValue((com.fr.stable.script.Node) nodes[0]);
            } catch (UtilEvalError e) {
                return Primitive.ERROR_VALUE;
            }
        }
    }
}
