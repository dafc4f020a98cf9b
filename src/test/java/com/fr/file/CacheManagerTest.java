/*
 * Checks that CacheManager reads resources/cache.xml, makes its cache folder under the env home,
 * caches DB results until they expire, destroys evicted models, and keeps defaults when the file
 * is missing. Class setup points user.home at a temp folder and installs a LocalEnv over a temp
 * WEB-INF. Each test writes cache.xml and calls reinit so the manager reads it again, which makes
 * the tests independent of run order.
 */
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.cache.FRCache;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.dav.LocalEnv;
import com.fr.general.data.DataModel;
import com.fr.general.GeneralContext;
import com.fr.stable.ProductConstants;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

public class CacheManagerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so tearDown can restore user.home.
     */
    private static String userHome;
    private static File cacheXml;

    @BeforeClass
    public static void setUp() {
        userHome = System.getProperty("user.home");
        // The env home follows user.home, which keeps the cache folder inside the temp root.
        System.setProperty("user.home", new File(tmp.getRoot(), "home").getAbsolutePath());
        File webInf = new File(tmp.getRoot(), "app/WEB-INF");
        new File(webInf, "resources").mkdirs();
        cacheXml = new File(webInf, "resources/cache.xml");
        LocalEnv env = new LocalEnv(webInf.getAbsolutePath());
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
    }

    @AfterClass
    public static void tearDown() {
        System.setProperty("user.home", userHome);
    }

    /**
     * Wraps the given elements in the CacheParameters root.
     */
    private static void writeCacheXml(String body) throws Exception {
        Files.write(cacheXml.toPath(), ("<CacheParameters>" + body + "</CacheParameters>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsCacheXmlAndMakesTheCacheFolderUnderTheEnvHome() throws Exception {
        writeCacheXml("<Basic maxMemSize=\"2048\"/><DBConfig maxElementsInMemory=\"5\" timeToLiveSeconds=\"1\" timeToIdleSeconds=\"0\"/>"
                + "<CPTConfig maxElementsInMemory=\"7\"/><AlwaysReloadTpl>false</AlwaysReloadTpl>");
        CacheManager.reinit();
        CacheManagerProvider manager = CacheManager.getProviderInstance();
        assertEquals(2048, manager.getMaxMemSize());
        assertFalse(manager.isAlwaysReloadTpl());
        assertEquals(5, manager.getDbConfig().getMaxElementsInMemory());
        assertEquals(1, manager.getDbConfig().getTimeToLiveSeconds());
        assertEquals(7, manager.getCptConfig().getMaxElementsInMemory());

        // Saved before the folder is made: the default folder is not written out.
        assertTrue(manager.writeResource());
        String saved = new String(Files.readAllBytes(cacheXml.toPath()), StandardCharsets.UTF_8);
        assertFalse(saved.contains("cacheDirectory"));
        assertTrue(saved.contains("maxMemSize=\"2048\""));

        File folder = manager.getCacheDirectory();
        // The folder is envHome/cache/app, and "app" is the folder that holds WEB-INF.
        assertEquals(new File(ProductConstants.getEnvHome(), "cache/app").getAbsolutePath(), folder.getAbsolutePath());
        assertTrue(folder.getAbsolutePath().startsWith(tmp.getRoot().getAbsolutePath()));
        assertTrue(folder.isDirectory());
    }

    @Test
    public void givesTheCachedResultUntilItExpires() throws Exception {
        writeCacheXml("<DBConfig maxElementsInMemory=\"10\" timeToLiveSeconds=\"1\" timeToIdleSeconds=\"0\"/>");
        CacheManager.reinit();
        // Rows are created through a separate connection closed by try-with-resources; the manager
        // opens its own connection.
        JDBCDatabaseConnection conn = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:cachemanagertest", "SA", "");
        try (java.sql.Connection c = conn.createConnection(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE T (N INT)");
            st.execute("INSERT INTO T VALUES (1), (2)");
        }
        CacheManagerProvider manager = CacheManager.getProviderInstance();
        DataModel first = manager.get(conn, "SELECT N FROM T", -1);
        assertEquals(2, first.getRowCount());
        // Within the one-second time to live, the same query returns the very same model.
        assertSame(first, manager.get(conn, "SELECT N FROM T", -1));

        // 1100 ms puts the entry just past its 1 s time to live.
        Thread.sleep(1100);
        DataModel fresh = manager.get(conn, "SELECT N FROM T", -1);
        assertNotSame(first, fresh);
        assertEquals(2, fresh.getRowCount());
        // the expired result was let go
        assertFalse(((AbstractDBDataModel) first).isCheckRowOver());

        // reinit throws away the cached entries, so the next get builds a new model.
        CacheManager.reinit();
        assertNotSame(fresh, CacheManager.getProviderInstance().get(conn, "SELECT N FROM T", -1));
    }

    @Test
    public void expiredOrOverflowingResultsAreDestroyed() throws Exception {
        writeCacheXml("<DBConfig maxElementsInMemory=\"2\" timeToLiveSeconds=\"1\" timeToIdleSeconds=\"0\"/>");
        CacheManager.reinit();
        // A DB cache built from DBConfig: at most 2 entries, 1 s time to live.
        FRCache cache = CacheManager.getProviderInstance().createDBCache();
        AbstractDBDataModel a = mock(AbstractDBDataModel.class);
        AbstractDBDataModel b = mock(AbstractDBDataModel.class);
        AbstractDBDataModel c = mock(AbstractDBDataModel.class);
        cache.put("a", a);
        cache.put("b", b);
        // Reading "a" makes it recently used, which leaves "b" as the eviction candidate.
        assertSame(a, cache.getObject("a"));
        cache.put("c", c);
        // b was used least recently, so it makes room for c.
        verify(b).tryDestroy();
        assertNull(cache.getObject("b"));
        verify(a, never()).tryDestroy();

        Thread.sleep(1100);
        // The expired entry reads as null and its model is destroyed.
        assertNull(cache.getObject("a"));
        verify(a).tryDestroy();
        // dispose destroys the entry that is still held.
        cache.dispose();
        verify(c).tryDestroy();
    }

    @Test
    public void missingCacheXmlKeepsTheDefaults() throws Exception {
        Files.deleteIfExists(cacheXml.toPath());
        CacheManager.reinit();
        CacheManagerProvider manager = CacheManager.getProviderInstance();
        // Defaults: 4 * 1024 * 1024 = 4194304 for max memory, templates always reloaded, DB time
        // to live 120 s.
        assertEquals(4 * 1024 * 1024, manager.getMaxMemSize());
        assertTrue(manager.isAlwaysReloadTpl());
        assertEquals(120, manager.getDbConfig().getTimeToLiveSeconds());
    }
}
