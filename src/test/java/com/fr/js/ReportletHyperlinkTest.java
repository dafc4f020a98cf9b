/*
 * Checks how a reportlet hyperlink becomes client script and JSON, using a mocked repository that
 * supplies the request and the URL of one reportlet path. It covers the GET and POST script forms,
 * the JSON and parameter objects, the session mark left for a signed-in user, and an XML round
 * trip.
 */
package com.fr.js;

import com.fr.base.Parameter;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class ReportletHyperlinkTest {

    /**
     * The mock returns the given request and maps only "sales/month.cpt" under the "reportlet" key
     * to an encoded URL; any other checkout falls to Mockito's default of null.
     */
    private static Repository repository(MockHttpServletRequest req) {
        Repository repository = mock(Repository.class);
        when(repository.getHttpServletRequest()).thenReturn(req);
        when(repository.checkoutObject("sales/month.cpt", "reportlet")).thenReturn("ReportServer?reportlet=sales%2Fmonth.cpt");
        return repository;
    }

    private static ReportletHyperlink link() {
        // The constructor gets a backslash path and the target frame; the forward-slash path set
        // next is the one the mock recognises.
        ReportletHyperlink link = new ReportletHyperlink("sales\\month.cpt", "_self");
        link.setReportletPath("sales/month.cpt");
        link.setParameters(new ParameterProvider[]{new Parameter("area", "north")});
        return link;
    }

    @Test
    public void actionJSOpensTheReportletWithItsParameters() throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest();
        // A user name in the session makes actionJS treat the request as signed in.
        req.getSession().setAttribute("fr_username", "jo");
        String js = link().actionJS(repository(req));

        assertTrue(js, js.startsWith("FR.doHyperlinkByGet4Reportlet({"));
        // Stripping the function name and the closing parenthesis leaves the argument object,
        // which is then parsed as JSON.
        JSONObject jo = new JSONObject(js.substring("FR.doHyperlinkByGet4Reportlet(".length(), js.length() - 1));
        assertEquals("ReportServer?reportlet=sales%2Fmonth.cpt", jo.getString("url"));
        assertEquals("_self", jo.getString("target"));
        assertEquals("north", jo.getJSONObject("para").getString("area"));
        // the signed-in user may now open the target without a check
        assertTrue(req.getSession().getAttribute("fr_nocheck_hyperlinkinfo") instanceof NoCheckHyperLinkSessionAttribute);
    }

    @Test
    public void jsonAndPostFormCarryTheLinkKind() throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.addParameter("op", "view");
        ReportletHyperlink link = link();
        // Extending parameters lets the request's "op"="view" join the link parameters, and
        // posting switches the script to doHyperlinkByPost.
        link.setExtendParameters(true);
        link.setByPost(true);
        assertTrue(link.actionJS(repository(req)).startsWith("FR.doHyperlinkByPost("));
        JSONObject jo = link.createJSONObject(repository(req));
        // The JSON names the link kind "report", the reportlet path, the post flag and the
        // parameters.
        assertEquals("report", jo.getString("type"));
        assertEquals("sales/month.cpt", jo.getString("reportlet"));
        assertEquals(Boolean.TRUE, jo.get("post"));
        assertEquals("north", jo.getJSONObject("para").getString("area"));
        // Because parameters are extended, the request parameter "op" shows up in createPara next
        // to the link's own.
        assertEquals("view", link.createPara(repository(req)).getString("op"));
        // no session: nothing is recorded and nothing fails
        assertFalse(req.getSession(false) != null);
    }

    @Test
    public void xmlRoundTrip() throws Exception {
        ReportletHyperlink link = link();
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // Only the link's own writeXML output is written here, with no enclosing element opened.
        link.writeXML(writer);
        writer.flush();

        ReportletHyperlink read = new ReportletHyperlink();
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        // Equality after reading back covers path and parameters, and the target frame is kept as
        // well.
        assertEquals(link, read);
        assertEquals("_self", read.getTargetFrame());
    }
}
