/*
 * Tests the logger against a temporary home. Before the class runs, the env is swapped for
 * TestEnvProvider, and the previous env is restored afterwards. One test waits for INFO and ERROR
 * lines to reach logs/server.log under that home. Others check level comparison across
 * java.util.logging, log4j and FR levels, the error and schedule records handed to a record
 * manager, and the sorted parameter string. The record test installs a collecting manager and a
 * session and clears both in finally, so later tests see neither.
 */
package com.fr.general;

import com.fr.log.FRLoggerFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FRLoggerTest {

    /**
     * Temporary folder used as the env path; the log file is expected at logs/server.log under it.
     */
    private static File home;
    /**
     * The env that was active before the class started, put back in restoreEnv so other test
     * classes are not left on the temporary one.
     */
    private static EnvProvider oldEnv;

    /**
     * Keeps the error and schedule records it is given.
     */
    private static class KeepingRecordManager extends NoRecordManager {
        /**
         * Each entry is the argument list of one recordErrorInfo call, in call order: model,
         * level, content, msg, stack.
         */
        final List<Object[]> errors = new ArrayList<Object[]>();
        final List<Object[]> schedules = new ArrayList<Object[]>();

        /**
         * Always ready, so isRecordOK reports true once this manager is installed.
         */
        public boolean isOK() {
            return true;
        }

        public void recordErrorInfo(String model, short level, String content, String msg, String stack) {
            errors.add(new Object[]{model, level, content, msg, stack});
        }

        public void recordScheduleInfo(String name, short type, String content, String msg, String stack, String attach) {
            schedules.add(new Object[]{name, type, content, msg, stack, attach});
        }
    }

    @BeforeClass
    public static void setUpEnv() throws Exception {
        home = Files.createTempDirectory("frlogger").toFile();
        oldEnv = GeneralContext.getEnvProvider();
        // as at env sign-in: the env is set, then the env-changed listeners reload log4j
        GeneralContext.setEnvProvider(new TestEnvProvider(home));
        // Created first, so the logger exists when the env-changed listeners fire.
        FRLogger.getLogger();
        GeneralContext.fireEnvChangeListener();
    }

    @AfterClass
    public static void restoreEnv() {
        GeneralContext.setEnvProvider(oldEnv);
        // Drops any record manager and duration session a test may have left on the shared logger.
        FRLogger.getLogger().closeRecord();
        FRLogManager.releaseSession();
    }

    @Test
    public void infoAndErrorAreWrittenByTheLoadedConfiguration() throws Exception {
        FRLoggerFactory.getLogger().info("info-line-1");
        FRLoggerFactory.getLogger().error("error-line-2", new IllegalStateException("boom-3"));
        File log = new File(home, "logs/server.log");
        String text = "";
        // The line need not be in the file right after the call, so the file is polled up to 50
        // times, 100 ms apart (about 5 seconds), until the info line appears.
        for (int i = 0; i < 50 && !text.contains("info-line-1"); i++) {
            Thread.sleep(100);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        }
        // The file text is passed as the failure message, so a failed assertion shows what was
        // actually written.
        assertTrue(text, text.contains("INFO") && text.contains("info-line-1"));
        assertTrue(text, text.contains("ERROR") && text.contains("error-line-2"));
        // The exception's message appears in the output, so the throwable is logged along with the
        // error line.
        assertTrue(text, text.contains("boom-3"));
    }

    @Test
    public void isLoggableComparesTheRequestedLevelWithTheLoggers() {
        FRLogger logger = FRLogger.getLogger();
        // The logger is shared by the whole JVM, so its level is saved here and restored in
        // finally.
        Level old = logger.getLogLevel();
        try {
            logger.setLogLevel(Level.WARNING);
            assertEquals(Level.WARNING, logger.getLogLevel());
            // With the level at WARNING, DEBUG and INFO are rejected and WARNING or higher is
            // accepted, whichever kind of level object is passed.
            assertFalse(logger.isLoggable(FRLogLevel.DEBUG));
            assertFalse(logger.isLoggable(Level.INFO));
            assertTrue(logger.isLoggable(Level.WARNING));
            assertTrue(logger.isLoggable(FRLogLevel.ERROR));
            assertTrue(logger.isLoggable(org.apache.log4j.Level.FATAL));
            assertFalse(logger.isLoggable(org.apache.log4j.Level.DEBUG));
        } finally {
            logger.setLogLevel(old);
        }
    }

    @Test
    public void errorsAndSchedulesAreRecorded() {
        FRLogger logger = FRLogger.getLogger();
        KeepingRecordManager records = new KeepingRecordManager();
        logger.initRecord(records);
        try {
            assertTrue(logger.isRecordOK());
            Map<String, String> params = new HashMap<String, String>();
            params.put("ip", "127.0.0.1");
            // The session's template name becomes the model of records that carry no duration of
            // their own, and its map is what getDurationParaMap returns.
            FRLogManager.setSession(new LogDuration("sales.cpt", params));
            assertEquals("127.0.0.1", logger.getDurationParaMap().get("ip"));

            logger.error("plain");
            LogDeclare declare = new LogDeclare((short) 3, "cell A1", "check the formula");
            logger.error("packed", new LogPackedException(new RuntimeException("cause"), declare, new LogDuration("other.cpt", null)));
            logger.scheduleError("task1", "failed", new RuntimeException("x"));
            logger.scheduleInfo("task1", "done", "mail");

            // Only the two error calls produce error records; scheduleError and scheduleInfo go to
            // the schedule list instead.
            assertEquals(2, records.errors.size());
            Object[] plain = records.errors.get(0);
            assertEquals("sales.cpt", plain[0]);
            // A plain error is recorded with level 6 and no content or stack; those fields are
            // filled only from a LogPackedException.
            assertEquals((short) 6, plain[1]);
            assertNull(plain[2]);
            assertEquals("plain", plain[3]);
            assertNull(plain[4]);
            Object[] packed = records.errors.get(1);
            // The packed exception's own duration overrides the session. The record takes its
            // template name, the declare's level 3 and advice, and a message that starts with the
            // declare's location followed by " :" and a newline.
            assertEquals("other.cpt", packed[0]);
            assertEquals((short) 3, packed[1]);
            assertEquals("check the formula", packed[2]);
            assertEquals("cell A1 :\npacked", packed[3]);
            assertTrue(((String) packed[4]).contains("RuntimeException: cause"));

            // scheduleError is recorded with type 8 and scheduleInfo with type 7, and the attach
            // argument lands in the sixth field.
            assertEquals((short) 8, records.schedules.get(0)[1]);
            assertEquals("failed", records.schedules.get(0)[3]);
            assertEquals((short) 7, records.schedules.get(1)[1]);
            assertEquals("mail", records.schedules.get(1)[5]);
        } finally {
            logger.closeRecord();
            logger.releaseSession();
        }
        // After closeRecord and releaseSession, the logger has no ready manager and the shared
        // session is null.
        assertFalse(logger.isRecordOK());
        assertNull(FRLogManager.getSession());
    }

    @Test
    public void paramStringIsSortedIgnoringCase() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("b", 1);
        params.put("A", "x");
        params.put("skip", null);
        params.put("n", null);
        // Keys are sorted ignoring case, so A comes before b. Keys in the skip array are left out,
        // null values print as null, and other values get their class name in brackets.
        assertEquals("A : x[java.lang.String], b : 1[java.lang.Integer], n : null",
                FRLogger.createParamString(params, new String[]{"skip"}));
    }
}
