/*
 * Runs the conversion of old-style plugin folders against a temporary WEB-INF. One regular old
 * plugin has an extra file and a matching jar in lib. Others have a performance id, a future
 * environment requirement or a blank id, and one folder already uses the plugin-<id>-<version>
 * layout. After execute, only the regular plugin is copied into a new-style folder with its jar,
 * and a restart is requested. The old folders and the jar stay until the servlet stop listener
 * fires, which deletes them.
 */
package com.fr.plugin.conversion;

import com.fr.dav.LocalEnv;
import com.fr.general.EnvProvider;
import com.fr.general.GeneralContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.stable.web.ServletContext;
import com.fr.web.RestartReminder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.Mockito;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PluginConversionModuleTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The WEB-INF root of this test. It must be set before write or oldPlugin is called, because
     * both resolve paths against it.
     */
    private File webInf;

    /**
     * Writes UTF-8 text to a path under webInf, creating missing parent folders first.
     */
    private File write(String path, String text) throws Exception {
        File file = new File(webInf, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * envVersion is raw XML placed inside plugin.xml, so an empty string leaves out the
     * env-version element entirely.
     */
    private void oldPlugin(String folder, String id, String version, String envVersion) throws Exception {
        write("plugins/" + folder + "/plugin.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plugin><id>" + id
                + "</id><name>Old</name><version>" + version + "</version>" + envVersion + "</plugin>");
    }

    @Test
    public void oldPluginFoldersAreConvertedOrRemoved() throws Exception {
        webInf = temp.newFolder("WEB-INF");
        oldPlugin("old-demo", "com.test.old", "1.2", "<env-version>8.0</env-version>");
        write("plugins/old-demo/demo.txt", "demo");
        // The jar name repeats the old plugin's id and version as plugin-<id>-<version>.jar, which
        // is how conversion finds it and copies it into the converted folder.
        File jar = write("lib/plugin-com.test.old-1.2.jar", "jar");
        oldPlugin("old-perf", "com.fr.plugin.performance.x", "1.0", "");
        oldPlugin("old-future", "com.test.future", "1.0", "<env-version>99.0~</env-version>");
        oldPlugin("old-blank", "", "1.0", "");
        // This folder is already in the new layout, and the final checks show that conversion
        // leaves it in place.
        write("plugins/plugin-com.test.new-1.0/plugin.xml", "<plugin/>");

        javax.servlet.ServletContext servletContext = Mockito.mock(javax.servlet.ServletContext.class);
        // The module finds WEB-INF through getRealPath, so this stub points it at the temporary
        // folder.
        Mockito.when(servletContext.getRealPath("/WEB-INF")).thenReturn(webInf.getAbsolutePath());
        // a module of its own: the servlet start of other tests has already run the shared one
        Constructor<PluginConversionModule> constructor = PluginConversionModule.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        PluginConversionModule module = constructor.newInstance();
        // conversion runs only in a released build: the build number the build stamps is its date
        EnvProvider env = GeneralContext.getEnvProvider();
        // The provider is swapped for a LocalEnv on the temporary WEB-INF and restored in finally,
        // so later tests see the original provider even if conversion throws.
        GeneralContext.setEnvProvider(new LocalEnv(webInf.getAbsolutePath()));
        try {
            module.init(servletContext).execute();
        } finally {
            GeneralContext.setEnvProvider(env);
        }

        File converted = new File(webInf, "plugins/plugin-com.test.old-1.2");
        assertEquals("demo", new String(Files.readAllBytes(new File(converted, "demo.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(converted, "plugin.xml").isFile());
        // The jar is copied into the converted folder under its own file name.
        assertTrue(new File(converted, jar.getName()).isFile());
        assertTrue(module.contains(PluginMarker.create("com.test.old", "1.2")));
        // Neither the performance-id plugin nor the one needing environment 99.0 or higher gets a
        // converted folder.
        assertFalse(new File(webInf, "plugins/plugin-com.fr.plugin.performance.x-1.0").exists());
        assertFalse(new File(webInf, "plugins/plugin-com.test.future-1.0").exists());
        assertTrue(RestartReminder.getInstance().isRestart());
        // The source folder is still present at this point, because deletion waits for the servlet
        // to stop.
        assertTrue(new File(webInf, "plugins/old-demo").exists());

        // the old files go when the servlet stops
        ServletContext.fireServletStopListener();
        // After the stop listener, each old folder is gone, including the ones that were not
        // converted, and so is the jar. The converted copy and the new-style folder remain.
        assertFalse(new File(webInf, "plugins/old-demo").exists());
        assertFalse(new File(webInf, "plugins/old-perf").exists());
        assertFalse(new File(webInf, "plugins/old-future").exists());
        assertFalse(new File(webInf, "plugins/old-blank").exists());
        assertFalse(jar.exists());
        assertTrue(new File(converted, "demo.txt").isFile());
        assertTrue(new File(webInf, "plugins/plugin-com.test.new-1.0/plugin.xml").isFile());
    }
}
