/*
 * Checks that ClusterConfigManager reads and writes cluster.xml, resolves services by name, role,
 * IP and port, builds service URLs, and reports a cluster state from the node flagged main and the
 * node flagged self. setUp writes a file where A is both self and main and registers the config
 * provider that supplies the servlet mapping. The manager is a shared singleton, so tearDown loads
 * a non-cluster config to leave it closed.
 */
package com.fr.file;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.cluster.stable.ClusterState;
import com.fr.dav.LocalEnv;
import com.fr.general.GeneralContext;
import com.fr.general.ManagerFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ClusterConfigManagerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File resources;

    static String config(boolean useCluster, String selfName, String mainName, String publicURL) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ClusterConfig useCluster=\"")
                .append(useCluster).append("\" useShare=\"true\" sticky=\"false\" encode=\"true\">");
        String[][] nodes = {{"A", "8075"}, {"B", "8076"}};
        for (String[] node : nodes) {
            sb.append("<ClusterService serviceName=\"").append(node[0]).append("\" ip=\"127.0.0.1\" port=\"").append(node[1])
                    .append("\" webAppName=\"webroot\" main=\"").append(node[0].equals(mainName)).append("\"")
                    .append(node[0].equals(selfName) ? " self=\"true\"" : "").append("/>");
        }
        if (publicURL != null) {
            sb.append("<PublicURL>").append(publicURL).append("</PublicURL>");
        }
        return sb.append("</ClusterConfig>").toString();
    }

    /**
     * Feeds XML straight into the singleton without going through the file.
     */
    static void load(String xml) throws Exception {
        ClusterConfigManager.getInstance().readFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @BeforeClass
    public static void setUp() throws Exception {
        File webInf = tmp.newFolder("WEB-INF");
        resources = new File(webInf, "resources");
        resources.mkdirs();
        Files.write(new File(resources, "cluster.xml").toPath(),
                config(true, "A", "A", "http://127.0.0.1/pub").getBytes(StandardCharsets.UTF_8));
        LocalEnv env = new LocalEnv(webInf.getAbsolutePath());
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
        // the settings the start registers, with the servlet mapping of web.xml
        ManagerFactory.registerConfigProvider(ConfigManager.getInstance());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Leaves the singleton with clustering off for whatever runs next.
        load(config(false, "A", "A", null));
    }

    @Test
    public void readsWritesAndResolvesClusterXml() throws Exception {
        ClusterConfigManager manager = ClusterConfigManager.getInstance();
        // Reads the cluster.xml that setUp wrote.
        assertTrue(manager.readXMLFile());
        assertArrayEquals(new String[]{"A", "B"}, manager.getAllServiceName());
        assertTrue(manager.isUseCluster() && manager.isUseShare() && manager.isEncode());
        assertFalse(manager.isSticky());
        assertEquals("http://127.0.0.1/pub", manager.getPublicURL());
        assertEquals("A", manager.resolveSelfServices().getServiceName());
        assertEquals("A", manager.resolveMainServices().getServiceName());
        // Lookup by IP and port: 8076 belongs to B.
        assertEquals("B", manager.resolveSelfServicesByIPAndPort("127.0.0.1", "8076").getServiceName());
        // IP, port and webAppName come from B, and ReportServer is the servlet mapping from the
        // registered provider.
        assertEquals("http://127.0.0.1:8076/webroot/ReportServer", manager.getServiceURL("B"));
        // The self node is also the main node, so the state is LEADER.
        assertEquals(ClusterState.LEADER, BaseClusterHelper.getClusterState());

        manager.setPublicURL("http://127.0.0.1/other");
        manager.setSticky(true);
        // Writes the changes, clears them in memory and reads the file again, which proves the
        // values were saved.
        assertTrue(FRContext.getCurrentEnv().writeResource(manager));
        manager.setPublicURL(null);
        manager.setSticky(false);
        assertTrue(manager.readXMLFile());
        assertEquals("http://127.0.0.1/other", manager.getPublicURL());
        assertTrue(manager.isSticky());
        assertArrayEquals(new String[]{"A", "B"}, manager.getAllServiceName());
    }

    @Test
    public void reportsEachClusterState() throws Exception {
        // The processor's view must match BaseClusterHelper in every case below.
        DefaultClusterServerProcessor processor = new DefaultClusterServerProcessor();
        load(config(false, "A", "A", null));
        assertEquals(ClusterState.CLOSED, BaseClusterHelper.getClusterState());
        assertEquals(ClusterState.CLOSED, processor.getClusterState());

        // Self is B while A is main, so the state is MEMBER.
        load(config(true, "B", "A", null));
        assertEquals(ClusterState.MEMBER, BaseClusterHelper.getClusterState());
        assertEquals(ClusterState.MEMBER, processor.getClusterState());
        // Without PublicURL the main node's address stands in.
        assertEquals("127.0.0.1", ClusterConfigManager.getInstance().getPublicURL());

        // Self and main are the same node again, so the state is LEADER.
        load(config(true, "A", "A", null));
        assertEquals(ClusterState.LEADER, BaseClusterHelper.getClusterState());
        assertEquals(ClusterState.LEADER, processor.getClusterState());

        // No node flagged main: an old-style list, the cluster counts as closed.
        load(config(true, "A", null, null));
        assertEquals(ClusterState.CLOSED, BaseClusterHelper.getClusterState());
        assertEquals(ClusterState.CLOSED, processor.getClusterState());
    }
}
