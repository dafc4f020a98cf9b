/*
 * Checks that the branch-activating script names each transition and, once parameters are set,
 * evaluates them against the page values. It also writes the object to XML, reads it back and
 * clones it, to show that names and parameters survive and that the clone holds its own array.
 */
package com.fr.js;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProcessJSImplTest {

    @Test
    public void activatesTheBranchesWithTheirParameters() {
        ProcessJSImpl js = new ProcessJSImpl();
        js.setTransitionNames(new String[]{"approve", "reject"});
        // With no parameters the script is only the activeBranches call, with the transition names
        // as a JSON array.
        assertEquals("FR.activeBranches([\"approve\",\"reject\"]);", js.createJS(null));

        Map page = new HashMap();
        page.put("amount", 40);
        js.setParaMap(page);
        // The formula is evaluated against the page map, so amount 40 gives total 40 * 2 = 80 in
        // the emitted parameter list.
        js.setParameters(new ParameterProvider[]{new Parameter("total", new Formula("=amount * 2"))});
        String code = js.createJS(null);
        // Once parameters are present, a container variable is declared ahead of the branch call.
        assertTrue(code, code.startsWith("var container=null;"));
        assertTrue(code, code.endsWith("FR.activeBranches([\"approve\",\"reject\"],[{\"name\":\"total\",\"value\":80}]);"));
    }

    @Test
    public void namesAndParametersRoundTripThroughXml() throws Exception {
        ProcessJSImpl js = new ProcessJSImpl();
        js.setTransitionNames(new String[]{"a", "b"});
        js.setParameters(new ParameterProvider[]{new Parameter("p", "v")});
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // An enclosing JavaScript element is opened first so that writeXML writes inside an
        // element the reader can start from.
        writer.startTAG("JavaScript");
        js.writeXML(writer);
        writer.end();
        writer.flush();

        ProcessJSImpl read = new ProcessJSImpl();
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        assertArrayEquals(new String[]{"a", "b"}, read.getTransitionNames());
        // Equality after the round trip covers both the names and the parameters.
        assertEquals(js, read);
        ProcessJSImpl copy = (ProcessJSImpl) read.clone();
        // Changing the clone's first name leaves the read object's "a" in place, so clone must
        // copy the names array.
        copy.getTransitionNames()[0] = "changed";
        assertEquals("a", read.getTransitionName(0));
    }
}
