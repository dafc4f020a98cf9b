/*
 * Loads a two-node cluster config with A as main and self on port 8075 and B on 8076. It reruns
 * ClusterManager's setup for that config, then calls the cluster_share and fr_cluster services
 * directly with mock requests. share returns the node the share service names for a template,
 * CS_SN, CS_VT and p. cluster returns the fr_cluster page for a cmd. tearDown reloads a config
 * with the cluster switched off.
 */
package com.fr.web.core.handlers;

import com.fr.file.ClusterConfigManager;
import com.fr.web.cluster.ClusterManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=cluster_share and op=fr_cluster, with request and response mocks.
 */
public class ClusterServicesTest {

    @BeforeClass
    public static void setUp() throws Exception {
        String xml = "<ClusterConfig useCluster=\"true\" useShare=\"true\">"
                + "<ClusterService serviceName=\"A\" ip=\"127.0.0.1\" port=\"8075\" webAppName=\"webroot\" main=\"true\" self=\"true\"/>"
                + "<ClusterService serviceName=\"B\" ip=\"127.0.0.1\" port=\"8076\" webAppName=\"webroot\" main=\"false\"/>"
                + "</ClusterConfig>";
        ClusterConfigManager.getInstance().readFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // this node's identity is worked out on the first request the servlet serves
        Field init = ClusterManager.class.getDeclaredField("isinit");
        init.setAccessible(true);
        init.setBoolean(ClusterManager.getInstance(), false);
        ClusterManager.getInstance().initClusterServiceConfig(new MockHttpServletRequest());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        ClusterConfigManager.getInstance().readFromInputStream(new ByteArrayInputStream(
                "<ClusterConfig useCluster=\"false\"/>".getBytes(StandardCharsets.UTF_8)));
    }

    private static String share(String book, String sn, String vt, String p) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/webroot/ReportServer");
        req.addParameter("op", "cluster_share");
        req.addParameter("CS_BOOKPATH", book);
        req.addParameter("CS_SN", sn);
        req.addParameter("CS_VT", vt);
        req.addParameter("p", p);
        MockHttpServletResponse res = new MockHttpServletResponse();
        // The third argument, the cmd, is null; the share service is driven by its parameters
        // alone.
        ClusterShareService.getInstance().process(req, res, null);
        return res.getContentAsString();
    }

    private static String cluster(String cmd) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/webroot/ReportServer");
        req.addParameter("op", "fr_cluster");
        MockHttpServletResponse res = new MockHttpServletResponse();
        ClusterActionService service = new ClusterActionService();
        assertEquals("fr_cluster", service.actionOP());
        service.process(req, res, cmd);
        return res.getContentAsString();
    }

    @Test
    public void clusterShareAnswersTheServingNode() throws Exception {
        // B is the first to ask for demo.cpt with CS_VT 3 and p 1, so B is named as the serving
        // node.
        assertEquals("SN:B", share("demo.cpt", "B", "3", "1"));
        // the node that asked first serves these parameters until the template changes
        assertEquals("SN:B", share("demo.cpt", "A", "3", "1"));
        // CS_VT moves from 3 to 4, which the test treats as a changed template, so the asking node
        // A is now named.
        assertEquals("SN:A", share("demo.cpt", "A", "4", "1"));
        // other parameters are served apart; a name cluster.xml does not list gives the main node
        assertEquals("SN:A", share("demo.cpt", "Z", "4", "2"));
    }

    @Test
    public void clusterShareRefusesBadRequests() throws Exception {
        // A non-numeric CS_VT is only expected to give some Error: answer.
        assertTrue(share("demo.cpt", "A", "x", "1").startsWith("Error:"));
        // The next three requests are expected to be refused as request info errors: a negative
        // CS_VT, a blank CS_SN and an empty book path.
        assertTrue(share("demo.cpt", "A", "-1", "1").startsWith("Error:Request Info Error"));
        assertTrue(share("demo.cpt", " ", "1", "1").startsWith("Error:Request Info Error"));
        assertTrue(share("", "A", "1", "1").startsWith("Error:Request Info Error"));
    }

    @Test
    public void frClusterPrintsThisNodeAndTheMainNode() throws Exception {
        // A null cmd gives this node's own details, which here are name A and port 8075.
        String self = cluster(null);
        assertTrue(self, self.contains("ServiceName:A<br/>"));
        assertTrue(self, self.contains("PORT:8075<br/>"));
        // main_info is compared in full, including the blue font markup, against the main node A.
        assertEquals("<font color='blue'>Main Service Name: A<br/></font>", cluster("main_info"));
    }
}
