/*
 * Checks that the local command executor runs a command array, returns its exit code together with
 * standard output only, and reports every failure as exit code -1 with empty output. The cases
 * cover a normal run, a non-zero exit, a run past its timeout and input that cannot run at all.
 */
package com.fr.general.process;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocalCommandExecutorServiceImplTest {

    private final LocalCommandExecutorService service = new LocalCommandExecutorServiceImpl();

    @Test
    public void runsCommandAndReturnsExitCodeAndOutput() {
        ExecuteResult result = service.executeCommand(new String[]{"sh", "-c", "echo first; echo second"}, 10000);
        assertEquals(0, result.getExitCode());
        // Output keeps the newline that each echo prints, so the two lines join in the order they
        // were printed.
        assertEquals("first\nsecond\n", result.getResult());
    }

    @Test
    public void keepsNonZeroExitCodeAndLeavesErrorOutputOut() {
        ExecuteResult result = service.executeCommand(new String[]{"sh", "-c", "echo out; echo err >&2; exit 3"}, 10000);
        assertEquals(3, result.getExitCode());
        // The exit code 3 is passed through as is, while the text written to standard error is not
        // part of the result.
        assertEquals("out\n", result.getResult());
    }

    @Test
    public void commandPastItsTimeoutGivesMinusOneAndNoOutput() {
        long start = System.currentTimeMillis();
        ExecuteResult result = service.executeCommand(new String[]{"sh", "-c", "echo early; sleep 10"}, 300);
        assertEquals(-1, result.getExitCode());
        assertEquals("", result.getResult());
        // The 5000 ms bound shows that the 300 ms timeout ends the wait long before the 10 s sleep
        // would; the "early" text already printed is dropped, not returned.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void nothingRunsForEmptyCommandBadTimeoutOrUnknownProgram() {
        assertFailed(service.executeCommand(new String[0], 1000));
        assertFailed(service.executeCommand(null, 1000));
        // A negative timeout is treated like an empty or null command: nothing runs and the
        // failure result comes back.
        assertFailed(service.executeCommand(new String[]{"echo", "x"}, -1));
        assertFailed(service.executeCommand(new String[]{"/no/such/program-here"}, 1000));
    }

    private static void assertFailed(ExecuteResult result) {
        assertEquals(-1, result.getExitCode());
        assertEquals("", result.getResult());
    }
}
