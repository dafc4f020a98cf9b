/*
 * Round-trips formulas and parameters through XML. write wraps a parameter's XML in a root tag and
 * returns it as UTF-8 text. read parses such text into the instance it is given and returns that
 * instance.
 */
package com.fr.base;

import com.fr.stable.xml.XMLTools;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FormulaXMLTest {

    private static String write(String root, Parameter parameter) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The root tag is opened before the parameter writes its content and closed after it.
        XMLTools.writeOutputStreamXML(writer -> {
            writer.startTAG(root);
            parameter.writeXML(writer);
            writer.end();
        }, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static <T extends Parameter> T read(String xml, T parameter) throws Exception {
        XMLTools.readInputStreamXML(parameter, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return parameter;
    }

    @Test
    public void formulaAndParameterRoundTrip() throws Exception {
        // The content holds <, & and quotes, so the round trip also checks that they are escaped
        // and unescaped.
        Parameter parameter = new Parameter("total", new Formula("a < 3 & \"<b>\""));
        String xml = write("Parameter", parameter);
        Parameter back = read(xml, new Parameter());
        assertEquals(parameter, back);
        // The content read back starts with "=", though it was built without one.
        assertEquals("=a < 3 & \"<b>\"", ((Formula) back.getValue()).getContent());

        ResultFormula tfc = new ResultFormula();
        tfc.setContent("=1+1");
        // The result is stored next to the formula and must come back as 2.
        tfc.setResult(2);
        Parameter withResult = read(write("Parameter", new Parameter("r", tfc)), new Parameter());
        assertEquals(2, ((ResultFormula) withResult.getValue()).getResult());

        // Handwritten XML: Attributes gives the name, MultiFieldAttr the process name, and each
        // Field one field name, kept in order.
        MultiFieldParameter multi = read("<MultiFieldParameter><Attributes name=\"fields\"/>"
                + "<MultiFieldAttr processName=\"leave\"/><Field name=\"days\"/><Field name=\"reason\"/></MultiFieldParameter>",
                new MultiFieldParameter());
        assertEquals("leave", multi.getProcessName());
        assertEquals("[days, reason]", multi.getAllFiledName().toString());
        assertTrue(write("MultiFieldParameter", multi).contains("<Field name=\"reason\""));
    }
}
