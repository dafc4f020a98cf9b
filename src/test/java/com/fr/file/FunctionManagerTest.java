/*
 * Tests the user-function registry end to end. Setup writes a functions.xml with one definition
 * under a temporary WEB-INF/resources and points the local env at WEB-INF. The single test then
 * checks that the loaded function runs in a formula. It also checks that a definition added in
 * code is written back to the same file, and that a reload picks up both added and removed
 * definitions. Each reload reads the file again, so every step depends on the writes before it.
 */
package com.fr.file;

import com.fr.base.DefaultNameSpace;
import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.general.GeneralContext;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.FunctionDef;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FunctionManagerTest {

    /**
     * A class-wide rule, so the folder and functions.xml last across the class and are deleted
     * after it finishes.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so the test can read back the file that writeResource is expected to update, as checked
     * after HALF is saved.
     */
    private static File functionsXml;

    @BeforeClass
    public static void setUp() throws Exception {
        File webInf = new File(tmp.getRoot(), "app/WEB-INF");
        new File(webInf, "resources").mkdirs();
        functionsXml = new File(webInf, "resources/functions.xml");
        // The class name uses the binary $ form because Twice is a nested class, which is the form
        // needed to load it by name.
        Files.write(functionsXml.toPath(), ("<FunctionManager><FunctionDefList>"
                + "<FunctionDef name=\"TWICE\"><Class className=\"com.fr.file.FunctionManagerTest$Twice\"/>"
                + "<Description>doubles a number</Description></FunctionDef>"
                + "</FunctionDefList></FunctionManager>").getBytes(StandardCharsets.UTF_8));
        LocalEnv env = new LocalEnv(webInf.getAbsolutePath());
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
        StableFactory.registerMarkedObject("com.fr.stable.script.NameSpace", DefaultNameSpace.getInstance());
    }

    @Test
    public void aFunctionDefinedInFunctionsXmlIsCalledFromAFormula() throws Exception {
        // Reloads the registry from functions.xml before the first lookups.
        FunctionManager.reinit();
        FunctionManagerProvider manager = FunctionManager.getProviderInstance();
        assertEquals(1, manager.getFunctionDefCount());
        assertEquals("doubles a number", manager.getFunctionDef(0).getDescription());
        // Function names match regardless of case: lower-case twice resolves to TWICE, and 20
        // doubled plus 2 gives 42.
        assertEquals(42, Calculator.createCalculator().eval("=twice(20) + 2"));
        // Before HALF is defined, an unknown function name evaluates to the ERROR_NAME constant
        // instead of throwing.
        assertSame(Primitive.ERROR_NAME, Calculator.createCalculator().eval("=HALF(8)"));

        FunctionDef half = new FunctionDef();
        half.setName("HALF");
        half.setClassName(Half.class.getName());
        half.setDescription("halves a number");
        // Added only in memory; writeResource then persists it, and the raw file is read to
        // confirm the new entry is there.
        manager.addFunctionDef(half);
        assertTrue(manager.writeResource());
        assertTrue(new String(Files.readAllBytes(functionsXml.toPath()), StandardCharsets.UTF_8).contains("name=\"HALF\""));

        // A fresh reload shows that the written file now holds both definitions; Half(TWICE(4)) is
        // 8 / 2 = 4.
        FunctionManager.reinit();
        manager = FunctionManager.getProviderInstance();
        assertEquals(2, manager.getFunctionDefCount());
        assertEquals(4, Calculator.createCalculator().eval("=Half(TWICE(4))"));

        // Index 0 is TWICE, the first definition, so after the write and the reload only HALF is
        // left, now at index 0.
        manager.removeFunctionDef(0);
        manager.writeResource();
        FunctionManager.reinit();
        assertEquals(1, FunctionManager.getProviderInstance().getFunctionDefCount());
        assertEquals("HALF", FunctionManager.getProviderInstance().getFunctionDef(0).getName());
    }

    /**
     * Implementation behind TWICE: it doubles the integer part of the first argument, so 20 gives
     * 40.
     */
    public static class Twice extends AbstractFunction {
        public Object run(Object[] args) {
            return ((Number) args[0]).intValue() * 2;
        }
    }

    /**
     * Integer division, so odd inputs round toward zero, e.g. 7 gives 3.
     */
    public static class Half extends AbstractFunction {
        public Object run(Object[] args) {
            return ((Number) args[0]).intValue() / 2;
        }
    }
}
