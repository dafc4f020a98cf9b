/*
 * Checks that SimpleDateFormatThreadSafe settings made on one thread apply when another thread
 * formats, and that a clone's later changes leave the original alone.
 */
package com.fr.base;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;

public class SimpleDateFormatThreadSafeTest {

    /**
     * A new single-thread executor runs each call on a fresh thread; get waits for the text, and
     * shutdown ends the thread.
     */
    private static String formatInOtherThread(final SimpleDateFormatThreadSafe format, final Date date) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(new Callable<String>() {
                public String call() {
                    return format.format(date);
                }
            }).get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void settingsReachEveryThreadAndACloneKeepsItsOwn() throws Exception {
        SimpleDateFormatThreadSafe format = new SimpleDateFormatThreadSafe();
        SimpleDateFormatThreadSafe plainCopy = (SimpleDateFormatThreadSafe) format.clone();
        // A clone of a default format has the same pattern.
        assertEquals(format.toPattern(), plainCopy.toPattern());

        format.applyPattern("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+01:23"));
        // Epoch 0 in GMT+01:23 is 1970-01-01 01:23.
        assertEquals("1970-01-01 01:23", formatInOtherThread(format, new Date(0)));

        SimpleDateFormatThreadSafe copy = (SimpleDateFormatThreadSafe) format.clone();
        copy.applyPattern("HH:mm");
        copy.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // The clone's own settings: epoch 0 in GMT+08:00 is 08:00.
        assertEquals("08:00", formatInOtherThread(copy, new Date(0)));
        // The original keeps its pattern and zone, both on this thread and on a new one.
        assertEquals("1970-01-01 01:23", format.format(new Date(0)));
        assertEquals("1970-01-01 01:23", formatInOtherThread(format, new Date(0)));
    }
}
