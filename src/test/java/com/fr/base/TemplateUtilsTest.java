/*
 * Checks three ways of rendering ${...} placeholders, then the error cases, then how
 * ParameterHelper collects and fills placeholders. The first way renders a string against a
 * Calculator that holds a parameter name space. The second renders a classpath resource against a
 * plain map, and the third renders an input stream into a Writer. values() builds a new map on
 * each call, so no test can change the bindings another test sees.
 */
package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class TemplateUtilsTest {

    private static Map<String, Object> values() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "Ann");
        map.put("price", 2.5);
        map.put("count", 4);
        return map;
    }

    @Test
    public void rendersNamesAndExpressions() throws Exception {
        Calculator calculator = Calculator.createCalculator();
        // Without this name space, name, count and price would have nothing to resolve against.
        calculator.pushNameSpace(ParameterMapNameSpace.create(values()));
        // Worked number: price*count is 2.5 * 4, which the test expects as 10 rather than 10.0.
        // The quoted "ANN" is a string literal and comes back as written.
        assertEquals("Ann has 4 at 2.5: 10, ANN!", TemplateUtils.render("${name} has ${count} at ${price}: ${price*count}, ${\"ANN\"}!", calculator));
        // renderTemplate takes a resource path and a plain map instead of a Calculator, and the
        // expected total is again 4 x 2.5 = 10.
        assertEquals("Dear Ann, you owe 10 (4 x 2.5).${ }\n", TemplateUtils.renderTemplate("/com/fr/base/greeting.txt", values()));
        StringWriter out = new StringWriter();
        // solution is not in values(), and the expected output is "Anns", so an unknown name
        // contributes no text.
        TemplateUtils.dealWithTemplate(new ByteArrayInputStream("${name}s${solution}".getBytes(StandardCharsets.UTF_8)), "UTF-8", out, values());
        assertEquals("Anns", out.toString());
    }

    @Test
    public void errorsOfRendering() throws Exception {
        try {
            // "1+" is an incomplete expression, and fail() is reached only if no UtilEvalError is
            // thrown.
            TemplateUtils.render("${1+}", Calculator.createCalculator());
            fail();
        } catch (UtilEvalError expected) {
        }
        try {
            // A resource path that does not exist is expected to surface as an IOException rather
            // than as empty text.
            TemplateUtils.renderTemplate("/com/fr/base/no-such-template.txt", values());
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void parameterHelperFindsAndFillsPlaceHolders() {
        // With false, the expected result is two parameters: a counted once although it appears
        // twice, and b taken from $b inside SUM. Neither the string "c" nor A1 is counted.
        Parameter[] found = ParameterHelper.analyze4Parameters("${a} and ${SUM($b, \"c\")} at ${A1}, ${a}", false);
        assertEquals(2, found.length);
        assertEquals("a", found[0].getName());
        assertEquals("b", found[1].getName());
        // Passing true instead is expected to add A1, giving three.
        assertEquals(3, ParameterHelper.analyze4Parameters("${a} ${b} ${A1}", true).length);
        // Worked numbers: fr_startrow 20 gives 20 + 1 = 21, and 20 + fr_pagesize 10 gives 30.
        assertEquals("rows 21 to 30", ParameterHelper.analyze4Templatee("rows ${fr_startrow + 1} to ${fr_startrow + fr_pagesize}",
                new Parameter[]{new Parameter("fr_startrow", 20), new Parameter("fr_pagesize", 10)}));
    }
}
