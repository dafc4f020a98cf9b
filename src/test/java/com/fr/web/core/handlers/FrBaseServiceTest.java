/*
 * Sends evaluate_formula requests to the fr_base service and checks the status and body. Extra
 * request parameters serve as names inside the formula. A good formula is expected to give 200 and
 * its value. A syntax error or a function marked RestrictScript is expected to give 400.
 * DefaultNameSpace is registered once, before any test, under the NameSpace marker key.
 */
package com.fr.web.core.handlers;

import com.fr.base.DefaultNameSpace;
import com.fr.base.RestrictScript;
import com.fr.script.AbstractFunction;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.FunctionDef;
import com.fr.file.FunctionManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FrBaseServiceTest {

    @BeforeClass
    public static void registerDefaultNameSpace() {
        StableFactory.registerMarkedObject("com.fr.stable.script.NameSpace", DefaultNameSpace.getInstance());
    }

    /**
     * nameValues are read as name, value pairs, two at a time; an odd count would index past the
     * end of the array.
     */
    private static MockHttpServletResponse ask(String formula, String... nameValues) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/ReportServer");
        req.addParameter("op", "fr_base");
        req.addParameter("cmd", "evaluate_formula");
        req.addParameter("formula", formula);
        for (int i = 0; i < nameValues.length; i += 2) {
            req.addParameter(nameValues[i], nameValues[i + 1]);
        }
        MockHttpServletResponse res = new MockHttpServletResponse();
        FrBaseService service = FrBaseService.getInstance();
        assertEquals("fr_base", service.actionOP());
        service.process(req, res, "evaluate_formula");
        return res;
    }

    @Test
    public void answersAFormulaFromTheRequestParameters() throws Exception {
        // qty comes in as 14, 14 * 3 is 42, and & joins the text " pcs", giving "42 pcs".
        MockHttpServletResponse res = ask("=qty * 3 & \" pcs\"", "qty", "14");
        assertEquals(200, res.getStatus());
        assertEquals("42 pcs", res.getContentAsString());
    }

    @Test
    public void refusesBadFormulasAndRestrictedFunctions() throws Exception {
        // "=1+" lacks an operand, so a 400 is expected, with the faulty formula echoed in the
        // body.
        MockHttpServletResponse res = ask("=1+");
        assertEquals(400, res.getStatus());
        assertTrue(res.getContentAsString().contains("=1+"));

        // SECRET is registered as a function backed by Secret, whose class carries RestrictScript.
        FunctionDef def = new FunctionDef();
        def.setName("SECRET");
        def.setClassName(Secret.class.getName());
        FunctionManager.getProviderInstance().addFunctionDef(def);
        res = ask("=SECRET()");
        assertEquals(400, res.getStatus());
    }

    /**
     * Its run would answer "secret"; the test expects the request to be refused with 400 instead.
     */
    @RestrictScript
    public static class Secret extends AbstractFunction {
        public Object run(Object[] args) {
            return "secret";
        }
    }
}
