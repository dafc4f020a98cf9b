package com.fr.license.function;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.chart.ChartRegisterForBI;
import com.fr.dav.LocalEnv;
import com.fr.license.exception.RegistEditionException;
import com.fr.locale.InterProviderFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseListener;
import com.fr.register.Register;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * These tests run without a valid licence, so every function point must refuse.
 */
public class VT4FRTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void noFunctionIsSupportedWithoutALicence() {
        for (VT4FR point : VT4FR.values()) {
            assertFalse(point.support());
            try {
                point.checkSupport();
                fail(point.name());
            } catch (RegistEditionException e) {
                assertEquals(point.getMarker(), e.getFunc().getMarker());
                // The message is two localized texts joined by "——": the unregistered-function
                // notice, then the point's own text.
                assertEquals(InterProviderFactory.getProvider().getLocText("You_are_using_unregisted_function") + "——"
                        + InterProviderFactory.getProvider().getLocText(point.getLocaleKey()), e.getMessage());
            }
        }
        // getAll holds every enum constant, with none missing or repeated.
        assertEquals(VT4FR.values().length, VT4FR.getAll().size());
        assertFalse(ChartRegisterForBI.isSupportDynamicChart());
    }

    @Test
    public void refreshTellsListenersByPriorityAndStillRefuses() {
        final List<Integer> told = new ArrayList<Integer>();
        // Listeners are registered in the order 1, 5, 3.
        for (final int priority : new int[]{1, 5, 3}) {
            FRCoreContext.listenLicense(new LicenseListener(priority) {
                @Override
                public void onChange() {
                    told.add(priority);
                }
            });
        }
        FRCoreContext.refresh();
        // refresh notifies them highest priority first, whatever the registration order.
        assertEquals(Arrays.asList(5, 3, 1), told);
        // A refresh by itself does not unlock anything.
        assertFalse(VT4FR.Schedule.support());
    }

    @Test
    public void aLicenceFileOfTheEnvIsReadYetUnlocksNothing() throws Exception {
        File home = temp.newFolder("env");
        // The licence file is looked up in the env's resources folder under the name given to
        // setLicName.
        File lic = new File(home, "resources/test.lic");
        lic.getParentFile().mkdirs();
        byte[] bytes = "made-up licence".getBytes(StandardCharsets.UTF_8);
        Files.write(lic.toPath(), bytes);
        LocalEnv env = new LocalEnv(home.getAbsolutePath());
        env.setLicName("test.lic");
        // The current env is global, so it is restored in finally to keep other tests from seeing
        // this one.
        Env before = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(env);
        try {
            // readLicenseFile returns the file's raw bytes unchanged.
            assertArrayEquals(bytes, Register.readLicenseFile());
            // Loading content that is not a valid licence must not throw and must leave every
            // point unsupported.
            Register.load();
            for (VT4FR point : VT4FR.values()) {
                assertFalse(point.support());
            }
        } finally {
            FRContext.setCurrentEnv(before);
        }
    }
}
