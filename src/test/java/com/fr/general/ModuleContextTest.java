/*
 * Tests that the module registry starts a module from its class name and keeps the started
 * instance, that a second start leaves it in place, and that names that cannot be loaded, or that
 * do not name a Module, are skipped.
 */
package com.fr.general;

import com.fr.stable.module.Module;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ModuleContextTest {

    public static class SampleModule implements Module {
        /**
         * Set by start, so the test can check that the registry holds the same instance it
         * started.
         */
        static SampleModule started;

        public void start() {
            started = this;
        }

        public String getRealInternationalName() {
            return getInterNationalName();
        }

        public String getInterNationalName() {
            return "baseModule";
        }

        public void startFinish() {
        }

        public String[] getLocaleFile() {
            return new String[]{"com/fr/general/locale/fr"};
        }

        public void stop() {
        }
    }

    @Test
    public void startsAModuleByClassName() {
        String name = SampleModule.class.getName();
        ModuleContext.startModule(name);
        assertTrue(ModuleContext.isModuleStarted(name));
        assertSame(SampleModule.started, ModuleContext.getModule(name));
        // a second start does nothing
        ModuleContext.startModule(name);
        assertSame(SampleModule.started, ModuleContext.getModule(name));
    }

    @Test
    public void unknownOrWrongClassesAreSkipped() {
        ModuleContext.startModule("com.fr.no.such.Module");
        assertFalse(ModuleContext.isModuleStarted("com.fr.no.such.Module"));
        // Object loads but is not a Module, so it is not recorded as started.
        ModuleContext.startModule("java.lang.Object");
        assertFalse(ModuleContext.isModuleStarted("java.lang.Object"));
    }
}
