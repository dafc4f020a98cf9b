/*
 * Checks where DefaultRequestParameterHandler finds a parameter: the query string, the JSON in
 * __parameters__, the session, a JSON request body and request attributes. It also checks that a
 * multipart upload body is not read as JSON. request() builds a mocked request whose attributes
 * live in a real map and whose input stream reads a given body, so values the handler stores as
 * attributes can be read back. A second test checks that the PrintWriter from
 * DefaultPrintWriterProcessor encodes in the requested charset and adds that charset to the
 * content type.
 */
package com.fr.data;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class DefaultRequestParameterHandlerTest {

    private static HttpServletRequest request(String body) throws IOException {
        HttpServletRequest req = mock(HttpServletRequest.class);
        // A plain mock would return null from getAttribute; this map lets a value set by the code
        // under test be read back.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        // setAttribute is void, so the value returned by put is ignored.
        doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1))).when(req).setAttribute(anyString(), any());
        when(req.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
        final ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        // The stream reports finished once no bytes remain and is always ready, and the read
        // listener is ignored because reads here simply block.
        when(req.getInputStream()).thenReturn(new ServletInputStream() {
            // ByteArrayInputStream.read returns -1 at the end, which marks end of stream.
            public int read() { return in.read(); }
            public boolean isFinished() { return in.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener listener) { }
        });
        return req;
    }

    @Test
    public void parameterFromEachPartOfTheRequest() throws Exception {
        DefaultRequestParameterHandler handler = DefaultRequestParameterHandler.getInstance();
        HttpServletRequest req = request("{\"a\":\"body\",\"b\":2}");
        when(req.getParameter("q")).thenReturn("query");
        // If it were rendered, the ${1+2} inside SUBJECT would become 3.
        when(req.getParameter("__parameters__")).thenReturn("{\"p\":\"json\",\"SUBJECT\":\"Sales ${1+2}\"}");
        HttpSession session = mock(HttpSession.class);
        when(session.getAttribute("s")).thenReturn("session");
        // Only getSession(false) is stubbed; any other form of the call gets null from the mock.
        when(req.getSession(false)).thenReturn(session);

        assertEquals("query", handler.getParameterFromRequest(req, "q"));
        assertEquals("json", handler.getParameterFromJSONParameters(req, "p"));
        // the client's text comes back as sent, not rendered as a template
        assertEquals("Sales ${1+2}", handler.getParameterFromJSONParameters(req, "SUBJECT"));
        assertEquals("session", handler.getParameterFromSession(req, "s"));
        assertEquals("body", handler.getParameterFromRequestInputStream(req, "a"));
        // the body is read once; its keys are kept as attributes
        assertEquals(2, handler.getParameterFromRequestInputStream(req, "b"));
        assertEquals("body", handler.getParameterFromAttribute(req, "a"));
        // b is found through the attribute stored when the body was read. For the absent name
        // "none" the default 7 is returned.
        assertEquals(2, NetworkHelper.getHTTPRequestIntParameter(req, "b", 0));
        assertEquals(7, NetworkHelper.getHTTPRequestIntParameter(req, "none", 7));

        HttpServletRequest upload = request("{\"a\":1}");
        // With a multipart content type the body is not parsed, so even a body that is valid JSON
        // yields null.
        when(upload.getContentType()).thenReturn("multipart/form-data; boundary=x");
        assertNull(handler.getParameterFromRequestInputStream(upload, "a"));
    }

    @Test
    public void writerCarriesTheCharset() throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The mocked response collects every written byte in out so that the encoding can be
        // checked.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) { out.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener listener) { }
        });
        // The content type starts without a charset, and the expected result appends
        // ";charset=GBK" with no space.
        when(response.getContentType()).thenReturn("application/json");
        PrintWriter pw = DefaultPrintWriterProcessor.getInstance().createPrintWriter(response, "GBK");
        pw.print("\u4e2d");
        pw.flush();
        verify(response).setContentType("application/json;charset=GBK");
        // Decoding the bytes as GBK gives the same character back only if the writer encoded in
        // GBK rather than another charset.
        assertEquals("\u4e2d", new String(out.toByteArray(), "GBK"));
    }
}
