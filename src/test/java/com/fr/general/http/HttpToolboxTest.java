/*
 * Runs a small HttpServer on a loopback port for the whole class and drives the HTTP helpers
 * against it. The handler echoes the method, query, body and X-Test header. For /upload it instead
 * keeps the body in lastUpload and answers with a chosen status, so each test can check exactly
 * what the client sent. Other tests use a port with nothing listening, or an unknown protocol, to
 * check how failures are reported.
 */
package com.fr.general.http;

import com.fr.general.CommonIOUtils;
import com.fr.general.FRLogger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HttpToolboxTest {

    private static HttpServer server;
    private static String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private static volatile String lastUpload;

    /**
     * Answers "METHOD|decoded query|body", or for /upload keeps the body and answers 200 (or the
     * status given in the path, e.g. /upload/500).
     */
    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the real port is read after start to build the
        // base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String body = CommonIOUtils.inputStream2String(exchange.getRequestBody(), "UTF-8");
                String path = exchange.getRequestURI().getPath();
                int status = 200;
                String answer;
                if (path.startsWith("/upload")) {
                    lastUpload = body;
                    // The characters after "/upload/" (index 8 onward) are the status, so
                    // /upload/500 gives 500; a plain /upload keeps 200.
                    status = path.length() > "/upload/".length() ? Integer.parseInt(path.substring(8)) : 200;
                    answer = "stored";
                } else {
                    // Fields are joined with '|'; a missing query or header prints as null.
                    answer = exchange.getRequestMethod() + "|" + exchange.getRequestURI().getQuery() + "|" + body
                            + "|" + exchange.getRequestHeaders().getFirst("X-Test");
                }
                // For 204 no body is sent, and a length of -1 tells HttpServer that there is no
                // response body, which matches the empty array.
                byte[] bytes = status == 204 ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    @Test
    public void getAndPost() throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        query.put("q", "\u4e2d\u6587 a&b");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Test", "h1");
        // the query is percent-decoded by the server; form-style "+" stays
        assertEquals("GET|q=\u4e2d\u6587+a&b||h1", HttpToolbox.get(base + "/echo", query, headers));

        Map<String, Object> form = new HashMap<String, Object>();
        form.put("n", 5);
        // With no query and no X-Test header, both print as null, and the form map is sent as the
        // body n=5.
        assertEquals("POST|null|n=5|null", HttpToolbox.post(base + "/echo", form));
    }

    @Test
    public void uploadSendsTheFileAsUploadFile() throws IOException {
        File file = Files.createTempFile("upload", ".txt").toFile();
        Files.write(file.toPath(), "file body 42".getBytes(StandardCharsets.UTF_8));
        // The file arrives as a multipart part named uploadFile, so the stored body holds that
        // name and the file's text.
        HttpToolbox.upload(base + "/upload", file);
        assertTrue(lastUpload, lastUpload.contains("name=\"uploadFile\""));
        assertTrue(lastUpload, lastUpload.contains("file body 42"));
        try {
            // A 500 answer makes upload throw an IOException whose message contains the status.
            HttpToolbox.upload(base + "/upload/500", file);
            fail("a status other than 200 is an error");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("500"));
        }
        file.delete();
        // a response without a body
        assertEquals("", HttpToolbox.post(base + "/upload/204", null));
    }

    @Test
    public void httpClientPostsParametersAsJSONAndGetsWithQuery() {
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("a", "1");
        // Without asGet the client sends POST. The body holds the parameters and content as JSON,
        // with the content under __CONTENT__, and the header JSON adds X-Test.
        HttpClient post = new HttpClient(base + "/echo", para);
        post.setHeader("{\"X-Test\":\"h2\"}");
        post.setContent("raw".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        String text = post.getResponseText();
        assertTrue(text, text.startsWith("POST|"));
        assertTrue(text, text.contains("\"a\":\"1\"") && text.contains("\"__CONTENT__\":\"raw\"") && text.endsWith("|h2"));
        post.release();

        HashMap<String, String> getPara = new HashMap<String, String>();
        getPara.put("b", "x y");
        HttpClient get = new HttpClient(base + "/echo", getPara);
        // After asGet the parameters go in the query, where the space becomes '+'.
        get.asGet();
        assertTrue(get.isServerAlive());
        String answer = get.getResponseText();
        assertTrue(answer, answer.startsWith("GET|") && answer.contains("b=x+y"));
        get.release();
    }

    @Test
    public void unreachableHost() throws IOException {
        // Binding to port 0 and then closing the socket gives a port that is very likely unused,
        // so a connection to it is refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        String url = "http://127.0.0.1:" + closedPort + "/echo";
        HttpClient client = new HttpClient(url);
        // The two-second timeout bounds the wait on the closed port.
        client.setTimeout(2000);
        assertFalse(client.isServerAlive());
        // getResponseCodeNoException reports a failed connection as -1 instead of throwing, while
        // HttpToolbox.get throws IOException.
        assertEquals(-1, client.getResponseCodeNoException());
        try {
            HttpToolbox.get(url);
            fail("nothing listens there");
        } catch (IOException expected) {
            // connection refused
        }
    }

    @Test
    public void httpClientThatCannotConnectSaysWhy() {
        final List<String> logged = new ArrayList<String>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                logged.add(String.valueOf(event.getMessage()));
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        // Created first, so the logger's setup has run before the test appender is attached to the
        // root logger.
        FRLogger.getLogger();
        // The appender collects messages so the test can see what the failing client logged; it is
        // removed in finally because the root logger is shared.
        Logger.getRootLogger().addAppender(appender);
        try {
            HttpClient bad = new HttpClient("nosuch://host/echo");
            assertEquals(-1, bad.getResponseCodeNoException());
            assertTrue(logged.toString(), logged.toString().contains("unknown protocol: nosuch"));
            // With no response, the text form is the -1 status followed by a space, and no headers
            // are available.
            assertEquals("HTTP Status-Code:-1 ", bad.getResponseTextOrErrorMsg());
            assertFalse(bad.getHeaderFieldIterator("Content-Type").hasNext());
        } finally {
            Logger.getRootLogger().removeAppender(appender);
        }
        HttpClient client = new HttpClient(base + "/echo");
        // the status line is kept under the null key
        assertEquals("HTTP/1.1 200 OK", client.getHeaderFieldIterator(null).next());
        // A header that is absent gives an empty iterator rather than null.
        assertFalse(client.getHeaderFieldIterator("X-None").hasNext());
        client.release();
    }
}
