/*
 * Plays a two-node cluster inside one test: this JVM acts as node A, and an embedded Jetty servlet
 * at /webroot/ReportServer acts as node B, replying with the cmd and __redirect_from it received.
 * Setup reads a cluster config naming A as main and self and B at Jetty's port, then makes
 * ClusterManager read it again. The tests call ClusterHelper.CheckClusterDispatch directly and
 * through ReportDispatcher, with session ids whose prefix before the underscore picks the node.
 * Teardown stops Jetty and turns clustering off.
 */
package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.file.BaseClusterHelperInstance;
import com.fr.file.ClusterConfigManager;
import com.fr.general.ManagerFactory;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.ReportDispatcher;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * A request of a session made by another node goes on to that node (here a servlet standing for it).
 */
public class ClusterHelperTest {

    private static Server otherNode;

    @BeforeClass
    public static void setUp() throws Exception {
        // the settings the start registers, with the servlet mapping of web.xml
        ManagerFactory.registerConfigProvider(ConfigManager.getInstance());
        // Port 0 lets Jetty pick a free port, read back from its connector after start.
        otherNode = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/webroot");
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
                res.setContentType("text/plain");
                // B's reply shows the command that arrived and the node that sent it on, so "B ran
                // read for A" proves A forwarded the request under its own name.
                res.getWriter().write("B ran " + req.getParameter("cmd") + " for " + req.getParameter("__redirect_from"));
            }
        }), "/ReportServer");
        otherNode.setHandler(context);
        otherNode.start();
        int port = ((ServerConnector) otherNode.getConnectors()[0]).getLocalPort();
        String xml = "<ClusterConfig useCluster=\"true\">"
                + "<ClusterService serviceName=\"A\" ip=\"127.0.0.1\" port=\"8075\" webAppName=\"webroot\" main=\"true\" self=\"true\"/>"
                + "<ClusterService serviceName=\"B\" ip=\"127.0.0.1\" port=\"" + port + "\" webAppName=\"webroot\" main=\"false\"/>"
                + "</ClusterConfig>";
        ClusterConfigManager.getInstance().readFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        BaseClusterHelperInstance.getInstance();
        // isinit is reset by reflection so initClusterServiceConfig reads the config just loaded
        // instead of keeping an earlier setup.
        Field init = ClusterManager.class.getDeclaredField("isinit");
        init.setAccessible(true);
        init.setBoolean(ClusterManager.getInstance(), false);
        ClusterManager.getInstance().initClusterServiceConfig(new MockHttpServletRequest());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        otherNode.stop();
        // A config with useCluster false is loaded so later tests in this JVM see no cluster.
        ClusterConfigManager.getInstance().readFromInputStream(new ByteArrayInputStream(
                "<ClusterConfig useCluster=\"false\"/>".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void sendsOtherNodesSessionsToThatNode() throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The mocked response hands out a stream that copies every byte into body, so the
        // forwarded reply can be compared.
        HttpServletResponse res = mock(HttpServletResponse.class);
        when(res.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        });
        // true means the request was sent on: status 200 is set and B's reply lands in body.
        assertTrue(ClusterHelper.CheckClusterDispatch(new MockHttpServletRequest(), res, "B_1234", "read"));
        verify(res).setStatus(200);
        assertEquals("B ran read for A", body.toString("UTF-8"));

        // own sessions, unknown nodes and already forwarded requests are served here
        assertFalse(ClusterHelper.CheckClusterDispatch(new MockHttpServletRequest(), res, "A_1234", "read"));
        assertFalse(ClusterHelper.CheckClusterDispatch(new MockHttpServletRequest(), res, "Z_1234", "read"));
        MockHttpServletRequest forwarded = new MockHttpServletRequest();
        forwarded.addParameter("__redirect_from", "B");
        // A request that already carries __redirect_from is not sent on, even though its session
        // belongs to B.
        assertFalse(ClusterHelper.CheckClusterDispatch(forwarded, res, "B_1234", "read"));
    }

    @Test
    public void dispatcherHandsOtherNodesSessionsToThatNode() throws Exception {
        // The dispatcher gets a test_cluster request whose sessionID names B, so the body must be
        // B's reply.
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/webroot/ReportServer");
        req.addParameter("op", "test_cluster");
        req.addParameter("cmd", "read");
        req.addParameter("sessionID", "B_1234");
        MockHttpServletResponse res = new MockHttpServletResponse();
        ReportDispatcher.dealWithRequest(req, res);
        assertEquals("B ran read for A", res.getContentAsString());
    }
}
