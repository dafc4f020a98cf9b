/*
 * Checks that ClassUtils.getClasses for com.fr.js, a package that is both in a jar and in the
 * class folders, still returns classes from the folders. It must also leave out classes of
 * com.fr.json, a sibling package whose name begins with the same letters.
 */
package com.fr.base;

import com.fr.json.JSONCreator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ClassUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void packageInAJarAndAFolderKeepsItsOwnClasses() throws Exception {
        // a jar, listed before the class folders, with a subpackage of com.fr.js and the sibling package com.fr.json
        File jar = tmp.newFile("pkg.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        // The directory entry makes com/fr/js appear in the jar; its subpackage holds only a text
        // file and no class.
        out.putNextEntry(new JarEntry("com/fr/js/"));
        out.putNextEntry(new JarEntry("com/fr/js/sub/readme.txt"));
        out.putNextEntry(new JarEntry("com/fr/json/JSONCreator.class"));
        // Copies the real JSONCreator bytes, so the jar holds a loadable class of the sibling
        // package.
        InputStream in = JSONCreator.class.getResourceAsStream("JSONCreator.class");
        out.write(in.readAllBytes());
        in.close();
        out.close();

        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        // No parent loader, so this loader sees only the jar; the finally restores the old context
        // loader and closes this one for later tests.
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, null);
        thread.setContextClassLoader(loader);
        try {
            Set<Class<?>> classes = ClassUtils.getClasses("com.fr.js");
            assertTrue(classes.contains(com.fr.js.Hyperlink.class));
            for (Class<?> c : classes) {
                // The class name is the failure message, so a stray com.fr.json class is named in
                // the report.
                assertFalse(c.getName(), c.getName().startsWith("com.fr.json."));
            }
        } finally {
            thread.setContextClassLoader(old);
            loader.close();
        }
    }
}
