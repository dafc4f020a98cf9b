/*
 * Runs TraceUtils.trace and the Trace and TracePool pair against a btrace launcher script copied
 * into a temporary env directory, gathering its output and error lines through Action callbacks.
 * Before each test a fresh assist/btrace/bin and assist/btrace/scripts layout is built with a
 * two-line Probe.java, and the env path of StableUtils is pointed at it. The previous env path is
 * put back after each test.
 */
package com.fr.trace;

import com.fr.stable.StableUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs TraceUtils / Trace against the btrace stand-in (stubs/assist/btrace) put into a temp env.
 */
public class TraceUtilsRunTest {

    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    private String oldEnvPath;

    @Before
    public void installBtrace() throws Exception {
        // The launcher is looked up under the env root, so the copy must keep this layout and be
        // executable to start as a process.
        File bin = new File(env.getRoot(), "assist/btrace/bin");
        File scripts = new File(env.getRoot(), "assist/btrace/scripts");
        assertTrue(bin.mkdirs() && scripts.mkdirs());
        File launcher = new File(bin, "btrace");
        Files.copy(new File("stubs/assist/btrace/bin/btrace").toPath(), launcher.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(launcher.setExecutable(true));
        Files.write(new File(scripts, "Probe.java").toPath(), "line one\nline two\n".getBytes(StandardCharsets.UTF_8));
        oldEnvPath = StableUtils.getEnvPath();
        StableUtils.setEnvPath(env.getRoot().getAbsolutePath());
    }

    @After
    public void restoreEnv() {
        StableUtils.setEnvPath(oldEnvPath);
    }

    /**
     * Each posted message is added to the list; the tests pass CopyOnWriteArrayList so the lists
     * can be read while lines are still being added.
     */
    private static Action collect(final List<String> lines) {
        return new Action() {
            public void post(String message) {
                lines.add(message);
            }
        };
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, and returns without failing; the
     * assertions that follow check the count.
     */
    private static void waitFor(List<String> lines, int count) throws InterruptedException {
        for (int i = 0; i < 100 && lines.size() < count; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void runsTheBtraceClientOnThisJvmWithTheScript() throws Exception {
        List<String> out = new CopyOnWriteArrayList<String>();
        List<String> err = new CopyOnWriteArrayList<String>();
        // Exit code 0, and three output lines: the first names this JVM's pid, and the last is the
        // script's second line.
        assertEquals(0, TraceUtils.trace("Probe.java", collect(out), collect(err)));
        waitFor(out, 3);
        assertEquals(3, out.size());
        assertTrue(out.get(0).contains(TraceUtils.getJvmPid()));
        assertEquals("line two", out.get(2));
        assertEquals(0, err.size());
    }

    @Test
    public void missingScriptGivesTheClientsExitCodeAndError() throws Exception {
        List<String> out = new CopyOnWriteArrayList<String>();
        List<String> err = new CopyOnWriteArrayList<String>();
        // A missing script gives exit code 1 and an error line naming the script.
        assertEquals(1, TraceUtils.trace("NoSuch.java", collect(out), collect(err)));
        waitFor(err, 1);
        assertTrue(err.get(0).contains("NoSuch.java"));
    }

    @Test
    public void tracePoolCollectsOutputLines() throws Exception {
        // The trace is submitted under "probe" and fetched by that name; take hands out lines in
        // order, and stop in finally ends it even on failure.
        TracePool.submit("probe", new Trace("Probe.java"));
        Trace trace = TracePool.getTrace("probe");
        try {
            assertTrue(trace.take().contains("tracing process"));
            assertEquals("line one", trace.take());
        } finally {
            trace.stop();
        }
    }
}
