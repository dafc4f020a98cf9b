/*
 * Tests a provider that checks ordinary users by posting their credentials to a sign-in URL. A
 * loopback HTTP server, started once for the class, stands in for that URL. Before the server
 * starts, setUp points the environment at a temporary WEB-INF, reinitialises the privilege manager
 * and registers the plug-in class manager. The server handler stores the last query string and
 * form body in static fields, and the tests read them after each call. The root account is
 * accepted without any URL, while a missing URL or a null authentication must throw.
 */
package com.fr.privilege.providers;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.general.GeneralContext;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerTest;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HttpAuthenticationProviderTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Bound to port 0 so the system picks a free port; the tests read the real port back from
     * getAddress.
     */
    private static HttpServer server;

    /**
     * Set on the server's thread and read by the test after authenticate returns; null when the
     * request URL has no query.
     */
    private static String lastQuery;

    private static String lastForm;

    @BeforeClass
    public static void setUp() throws Exception {
        LocalEnv env = new LocalEnv(tmp.newFolder("WEB-INF").getAbsolutePath());
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
        PrivilegeManager.reinit();
        StableFactory.registerMarkedObject(ExtraClassManagerProvider.XML_TAG, ExtraClassManager.getInstance());
        // Listens on loopback only; the backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth", exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            lastForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply depends only on whether the form carried the password "right". It is the
            // word true or false with a space before it and a newline after, so the provider's
            // reading of a padded reply is tested too.
            byte[] body = (" " + String.valueOf(lastForm.contains("fr_password=right")) + "\n").getBytes(StandardCharsets.UTF_8);
            // The exact body length is announced before writing, so the response is sent with a
            // fixed length.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            // Closing the body stream completes the exchange.
            out.close();
        });
        server.start();
    }

    @AfterClass
    public static void tearDown() {
        // Stops at once, with no wait for open exchanges.
        server.stop(0);
    }

    @Test
    public void theSignInUrlJudgesOrdinaryUsers() throws Exception {
        HttpAuthenticationProvider provider = new HttpAuthenticationProvider();
        provider.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/auth");

        // A correct password makes the server answer true, which the provider returns.
        Authentication good = PrivilegeManagerTest.login("jo", "right");
        assertTrue(provider.authenticate(good));
        // A successful check also marks the authentication itself as authenticated.
        assertTrue(good.isAuthenticated());
        assertTrue(lastForm.contains("fr_username=jo"));
        // the password goes in the form body, not in the URL that logs and proxies keep
        assertNull(lastQuery);

        // The server answers false for any other password.
        assertFalse(provider.authenticate(PrivilegeManagerTest.login("jo", "wrong")));
    }

    @Test
    public void rootSignsInWithoutTheUrlAndMissingSettingsFail() throws Exception {
        HttpAuthenticationProvider provider = new HttpAuthenticationProvider();
        // The default administrator is accepted even though this provider has no URL set.
        Authentication root = PrivilegeManagerTest.login(PrivilegeManager.DEFAULTADMINNAME, PrivilegeManager.DEFAULTADMINPASSWORD);
        assertTrue(provider.authenticate(root));
        // The first authority granted to the administrator is named "root".
        assertEquals("root", root.getAuthorities()[0].getName());
        // With no URL set, an ordinary user cannot be checked, so any exception passes.
        try {
            provider.authenticate(PrivilegeManagerTest.login("jo", "right"));
            fail("no url set");
        } catch (Exception expected) {
        }
        try {
            provider.authenticate(null);
            fail("no authentication");
        } catch (Exception expected) {
        }
    }
}
