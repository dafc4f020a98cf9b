/*
 * Checks that the history's count of recently closed sessions can be read while another thread
 * keeps adding closed sessions. The reading loop must not throw, and once 200000 adds are done the
 * count for the last minute must be above zero.
 */
package com.fr.web.core;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AllHistoryAndLiveSessionTest {

    @Test
    public void closeCountIsReadWhileSessionsClose() throws Exception {
        final AllHistoryAndLiveSession history = AllHistoryAndLiveSession.getInstance();
        // getBECount is overridden to return 1, so each added session counts the same whatever the
        // real class would report.
        final SessionIDInfor closed = new SessionIDInfor("s1", null, "127.0.0.1", null) {
            public long getBECount() {
                return 1;
            }
        };
        Thread closing = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < 200000; i++) {
                    history.addHistroySession(closed);
                }
            }
        });
        closing.start();
        try {
            // the count is read while closes are added and the oldest dropped
            while (closing.isAlive()) {
                history.getHistorySessionSometimeAgo(60000);
            }
        } finally {
            // Waits for the adding thread even when a read throws, so it does not keep running
            // into later tests.
            closing.join();
        }
        // Every add happened within the last 60000 ms, so a count of zero would mean the additions
        // were lost.
        assertTrue(history.getHistorySessionSometimeAgo(60000) > 0);
    }
}
