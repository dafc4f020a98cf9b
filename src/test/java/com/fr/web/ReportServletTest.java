/*
 * Starts ReportServlet in an embedded Jetty on a free port under /webroot/ReportServer with a
 * temporary web root, and checks over real HTTP what its start sets up and how requests are
 * answered. Covered are the emb resource op with caching and refresh, the layout op, unknown ops,
 * a registered service that throws, and the restart reminder. The class-wide server serves all
 * tests, and get issues each request and gathers status, content type and body. The env state in
 * FRContext and GeneralContext is cleared after the class.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordXManagerTest;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ServerEnv;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of the start and of the request path, over HTTP against the servlet in an embedded Jetty.
 */
public class ReportServletTest {

    private static File webRoot;
    private static Server server;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        webRoot = Files.createTempDirectory("fr-webroot").toFile();
        server = startServer(webRoot);
        url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/webroot/ReportServer";
        // Registers a service under op test_throw whose process always throws with a message
        // naming cmd, so the error page can be checked.
        ReportDispatcher.registerGroupService(new Service[]{new NoSessionIDService() {
            public String actionOP() {
                return "test_throw";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception {
                throw new IllegalStateException("service broke on " + cmd);
            }
        }});
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        // The servlet start set the current env and env provider; clearing them keeps this env out
        // of later test classes.
        FRContext.setCurrentEnv(null);
        GeneralContext.setEnvProvider(null);
        deleteAll(webRoot);
    }

    /**
     * WEB-INF is created first because the env is expected there. Init order 0 makes Jetty load
     * the servlet at start instead of on the first request, so the start jobs run before any test
     * request.
     */
    public static Server startServer(File root) throws Exception {
        new File(root, "WEB-INF").mkdirs();
        Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/webroot");
        context.setResourceBase(root.getAbsolutePath());
        ServletHolder holder = new ServletHolder(ReportServlet.class);
        holder.setInitOrder(0);
        context.addServlet(holder, "/ReportServer");
        jetty.setHandler(context);
        jetty.start();
        return jetty;
    }

    @Test
    public void startCreatesEnvUnderWebInfAndStopFiresStopListeners() throws Exception {
        // A second server with its own root, so the current env checked below is the one under
        // this root's WEB-INF.
        File root = Files.createTempDirectory("fr-start").toFile();
        Server jetty = startServer(root);
        try {
            assertTrue(FRContext.getCurrentEnv() instanceof ServerEnv);
            // Canonical paths are compared so links and relative path parts do not affect the
            // result.
            assertEquals(new File(root, "WEB-INF").getCanonicalPath(), new File(FRContext.getCurrentEnv().getPath()).getCanonicalPath());
            assertTrue(GeneralContext.getEnvProvider() == FRContext.getCurrentEnv());
            // the start hands the log database recorder to the logger
            FRContext.getLogger().error("logged while running");
            // A message sent through the logger must show up in table fr_errrecord, which shows
            // the start handed the database recorder to the logger.
            assertEquals("logged while running", DBRecordXManagerTest.firstValue("SELECT msg FROM fr_errrecord WHERE msg = ?", "logged while running"));
            final AtomicBoolean stopped = new AtomicBoolean();
            // The listener is added before stopping; stopping Jetty must call onServletStop.
            ServletContext.addServletContextListener(new ServletContextAdapter() {
                public void onServletStop() {
                    stopped.set(true);
                }
            });
            jetty.stop();
            assertTrue(stopped.get());
        } finally {
            // Covers an assertion failing before the first stop, and the temporary root is removed
            // either way.
            jetty.stop();
            deleteAll(root);
        }
    }

    @Test
    public void embServesI18nAndRegisteredBundles() throws Exception {
        Response bundle = get("?op=emb&resource=finereport.js", false);
        assertTrue(bundle.body, bundle.body.contains("FR.servletURL = '/webroot/ReportServer';"));
        assertTrue(bundle.body, bundle.body.contains("FR.server = '" + url.substring(0, url.indexOf("/webroot")) + "/webroot';"));

        Response i18n = get("?op=emb&resource=i18n.js", false);
        assertTrue(i18n.contentType, i18n.contentType.startsWith("text/javascript"));
        assertTrue(i18n.contentType, i18n.contentType.toLowerCase().contains("charset=utf-8"));
        assertTrue(i18n.body, i18n.body.contains("FR.i18n = {"));

        // A style file under a new category is served as text/css with the file's name in the
        // body.
        StableFactory.registerStyleFiles(this, new ResourceRegister("test.emb.css") {
            public String[] filePaths() {
                return new String[]{"/com/fr/web/core/css/widget/basic/widget.message.css"};
            }
        });
        Response css = get("?op=emb&resource=test.emb.css", false);
        assertTrue(css.contentType.startsWith("text/css"));
        assertTrue(css.body, css.body.contains("widget.message.css"));
    }

    @Test
    public void embAnswersNotModifiedToItsOwnLastModified() throws Exception {
        HttpURLConnection first = (HttpURLConnection) new URL(url + "?op=emb&resource=finereport.js").openConnection();
        assertEquals(200, first.getResponseCode());
        HttpURLConnection again = (HttpURLConnection) new URL(url + "?op=emb&resource=finereport.js").openConnection();
        // The first reply's Last-Modified is sent back as If-Modified-Since, which must give 304.
        again.setRequestProperty("If-Modified-Since", first.getHeaderField("Last-Modified"));
        assertEquals(304, again.getResponseCode());
    }

    @Test
    public void embRefreshClearsTheCache() throws Exception {
        // The file sits in the web root and is registered by absolute path. After the first
        // request its content is cached, so rewriting it still serves version 1 until cmd=refresh
        // clears the cache and version 2 comes out.
        final File js = new File(webRoot, "refresh.js");
        Files.write(js.toPath(), "var version = 1;".getBytes(StandardCharsets.UTF_8));
        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("test.refresh.js") {
            public String[] filePaths() {
                return new String[]{js.getAbsolutePath()};
            }
        });
        assertTrue(get("?op=emb&resource=test.refresh.js", false).body.contains("version = 1"));
        Files.write(js.toPath(), "var version = 2;".getBytes(StandardCharsets.UTF_8));
        assertTrue(get("?op=emb&resource=test.refresh.js", false).body.contains("version = 1"));
        assertTrue(get("?op=emb&cmd=refresh&resource=test.refresh.js", false).body.contains("version = 2"));
    }

    @Test
    public void embWithoutResourceAnswersTheErrorPage() throws Exception {
        // A missing resource gives the error page with status 200, not an HTTP error code, and the
        // next request is answered normally.
        Response error = get("?op=emb", false);
        assertEquals(200, error.status);
        assertTrue(error.body, error.body.contains("fr-error-message"));
        assertTrue(get("?op=emb&resource=i18n.js", false).body.contains("FR.i18n"));
    }

    @Test
    public void layoutRendersTheTemplateAndRefusesPathsOut() throws Exception {
        assertTrue(get("?op=__layout__&cmd=fit", false).body.contains("fr-layout-fit"));
        // A cmd with "../" gets an empty body instead of a template from outside the layout
        // directory.
        assertEquals("", get("?op=__layout__&cmd=../layout/fit", false).body);
    }

    @Test
    public void unknownOpAnswersErrorPageOrJSON() throws Exception {
        Response page = get("?op=no_such_op", false);
        assertTrue(page.body, page.body.contains("Unknown op: no_such_op"));
        // The page must carry the localized text of the key and not the key itself, which shows
        // the key was resolved.
        assertTrue(page.body, page.body.contains(Inter.getLocText("FR-Engine_Error-Page")) && !page.body.contains("FR-Engine_Error-Page"));
        assertTrue(page.contentType.startsWith("text/html"));

        // With the X-Requested-With header the same error comes as JSON with a message field.
        Response ajax = get("?op=no_such_op", true);
        assertEquals("Unknown op: no_such_op", new JSONObject(ajax.body.trim()).getString("message"));
    }

    @Test
    public void throwingServiceAnswersErrorPageWithTheTrace() throws Exception {
        // The error page shows both the exception message and its class name.
        Response page = get("?op=test_throw&cmd=go", false);
        assertTrue(page.body, page.body.contains("service broke on go"));
        assertTrue(page.body, page.body.contains("IllegalStateException"));
    }

    @Test
    public void restartFlagInterceptsAllButResources() throws Exception {
        // While the flag is set, an ordinary request gets the reminder instead of its own answer,
        // but emb resources are still served.
        RestartReminder reminder = RestartReminder.getInstance();
        reminder.setTitle("Restart needed");
        reminder.setMessage("plugins were converted");
        reminder.setNeedRestart();
        try {
            Response page = get("?op=no_such_op", false);
            assertTrue(page.body, page.body.contains("plugins were converted"));
            assertFalse(page.body.contains("Unknown op"));
            assertTrue(get("?op=emb&resource=i18n.js", false).body.contains("FR.i18n"));
        } finally {
            // The flag is cleared by reflection in finally so later tests are not intercepted.
            Field flag = RestartReminder.class.getDeclaredField("needRestart");
            flag.setAccessible(true);
            flag.setBoolean(reminder, false);
        }
    }

    private static Response get(String query, boolean ajax) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        if (ajax) {
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        }
        Response response = new Response();
        response.status = connection.getResponseCode();
        // String.valueOf turns a missing Content-Type into the text "null" instead of a null
        // field.
        response.contentType = String.valueOf(connection.getContentType());
        // HttpURLConnection throws on getInputStream for status 400 or higher, so the error stream
        // is read then; it may be null, and the loop then reads nothing.
        InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        response.body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        return response;
    }

    private static class Response {
        int status;
        String contentType;
        String body;
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete does not remove a
     * non-empty directory.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
