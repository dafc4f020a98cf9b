/*
 * Checks that DiskCacheMap keeps each value in its own file under the configured cache folder.
 * Put, overwrite, remove, removal through the iterator and release are each expected to leave the
 * matching number of files. setUp builds a minimal web application in a temporary folder whose
 * cache.xml points cacheDirectory at tmp/cache. It then installs that environment globally, so it
 * has to finish before any map is created.
 */
package com.fr.cache;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.file.CacheManager;
import com.fr.general.GeneralContext;
import com.fr.general.ManagerFactory;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class DiskCacheMapTest {

    /**
     * As a class rule the folder is shared by every test here and deleted after the class
     * finishes.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File cacheFolder;

    @BeforeClass
    public static void setUp() throws Exception {
        File webInf = new File(tmp.getRoot(), "WEB-INF");
        File resources = new File(webInf, "resources");
        resources.mkdirs();
        cacheFolder = new File(tmp.getRoot(), "cache");
        // The absolute cache path is written straight into the cacheDirectory attribute of a
        // one-element settings file.
        Files.write(new File(resources, "cache.xml").toPath(), ("<CacheParameters><Basic cacheDirectory=\""
                + cacheFolder.getAbsolutePath() + "\"/></CacheParameters>").getBytes(StandardCharsets.UTF_8));
        LocalEnv env = new LocalEnv(webInf.getAbsolutePath());
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
        // reinit runs after both environment setters so that CacheManager reads the cache.xml just
        // written.
        CacheManager.reinit();
        ManagerFactory.registerCacheProvider((CacheProvider) CacheManager.getProviderInstance());
    }

    /**
     * Counts the files inside each direct subfolder of the cache folder, since the entries are
     * expected to sit one level down.
     */
    private static int fileCount() {
        int count = 0;
        for (File folder : cacheFolder.listFiles()) {
            count += folder.listFiles().length;
        }
        return count;
    }

    @Test
    public void keepsEachValueInAFileThatGoesWithTheEntry() {
        DiskCacheMap map = new DiskCacheMap();
        map.put("a", "alpha");
        map.put("b", new ArrayList<Integer>(Arrays.asList(1, 2)));
        assertEquals(2, fileCount());
        assertEquals("alpha", map.get("a"));
        assertEquals(Arrays.asList(1, 2), map.get("b"));

        // put returns the value it replaced. Overwriting "a" keeps one file for the entry, so the
        // count stays at 2.
        assertEquals("alpha", map.put("a", "beta"));
        assertEquals("beta", map.get("a"));
        assertEquals(2, fileCount());

        assertEquals("beta", map.remove("a"));
        assertNull(map.get("a"));
        assertEquals(1, fileCount());

        Iterator it = map.entrySet().iterator();
        assertEquals("b", ((Map.Entry) it.next()).getKey());
        // Removing through the entry-set iterator is expected to delete that entry's file as well,
        // taking the count from 1 to 0.
        it.remove();
        assertEquals(0, map.size());
        assertEquals(0, fileCount());

        map.release();
        // After release the cache folder itself is expected to hold nothing, not even subfolders.
        assertEquals(0, cacheFolder.listFiles().length);
        assertFalse(map.containsKey("b"));
    }
}
