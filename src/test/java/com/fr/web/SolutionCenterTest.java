/*
 * Checks that SolutionCenter falls back to the environment's default tip when a message matches
 * keywords but the locale's solution file has no text for them. The test builds a throwaway home
 * holding keyword.properties and solution_de_DE.properties, and installs a LocalEnv whose default
 * tip is known. It clears the cached singleton, then asks for a German solution. restore puts
 * user.home, the current Env and the singleton field back after each test.
 */
package com.fr.web;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.stable.ProductConstants;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class SolutionCenterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read when JUnit creates the instance for each test method, so restore can put back whatever
     * value was in force before the test changed it.
     */
    private final String userHome = System.getProperty("user.home");

    private final Env env = FRContext.getCurrentEnv();

    @After
    public void restore() throws Exception {
        System.setProperty("user.home", userHome);
        FRContext.setCurrentEnv(env);
        instance().set(null, null);
    }

    @Test
    public void firstLookupInALocaleWhoseFileLacksTheKeywordGivesTheDefaultTip() throws Exception {
        // user.home is replaced with a temporary folder before the env home is looked up, so the
        // solution files below are written there.
        File home = tmp.newFolder("home");
        System.setProperty("user.home", home.getAbsolutePath());
        File folder = new File(new File(ProductConstants.getEnvHome()), "solution");
        folder.mkdirs();
        Files.write(new File(folder, "keyword.properties").toPath(),
                "Connection=conn_key\nrefused=refused_key\nport=port_key\n".getBytes(StandardCharsets.UTF_8));
        // The German file holds only disk_key and memory_key, so none of conn_key, refused_key or
        // port_key has a text in this locale.
        Files.write(new File(folder, "solution_de_DE.properties").toPath(),
                "disk_key=Free some disk space.\nmemory_key=Give the server more memory.\n".getBytes(StandardCharsets.UTF_8));
        FRContext.setCurrentEnv(new LocalEnv(tmp.newFolder("WEB-INF").getAbsolutePath()) {
            public String getDefaultSolutionTip() {
                return "See the manual.";
            }
        });
        // Writes null into the private static solutionCenter field (a null target is allowed for a
        // static field), so the lookup below starts without a cached instance.
        instance().set(null, null);

        // The message contains Connection, refused and port, so all three keywords match, but
        // their keys are absent from solution_de_DE, leaving only the overridden default tip.
        assertEquals("See the manual.", SolutionCenter.getInstance().findSolution("Connection refused on port 8080", Locale.GERMANY));
    }

    private static Field instance() throws Exception {
        Field field = SolutionCenter.class.getDeclaredField("solutionCenter");
        field.setAccessible(true);
        return field;
    }
}
