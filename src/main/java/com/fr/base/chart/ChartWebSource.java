/*
 * Wraps CacheWebSource so that sources, attachments and images are stored only for sessions that
 * SessionDealWith knows. A timer started at class load sweeps all three caches every two minutes
 * and removes everything held for sessions that are no longer known.
 */
package com.fr.base.chart;

import com.fr.web.core.SessionDealWith;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 缓存图表状态的的Session类
 * cache chart status by SessionID
 */
public class ChartWebSource {

    /**
     * 每120秒 执行检查
     */
    private static Timer MEMORY_LEAK_CHECK_TIMER = new Timer();
    private static long CHECK_TIME = 120 * 1000;

    static {
        // The first run comes CHECK_TIME after class load and then repeats every CHECK_TIME.
        // Throwable is caught because an exception escaping a TimerTask ends the Timer thread and
        // stops all later sweeps.
        MEMORY_LEAK_CHECK_TIMER.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            checkSession(CacheWebSource.sessionMapIterator());
                            checkSession(CacheWebSource.attachmentMapIterator());
                            checkSession(CacheWebSource.imageMapIterator());
                        } catch (Throwable e) {
                            // just do nothing
                        }
                    }
                },
                /*延迟*/
                CHECK_TIME,
                /*周期*/
                CHECK_TIME);
    }

    /**
     * The iterators come from concurrent key sets, so the removals that removeSessionID makes
     * during the walk do not break the iteration.
     */
    private static void checkSession(Iterator<String> iterator) {
        while (iterator.hasNext()) {
            String sessionID = iterator.next();
            removeSessionID(sessionID);
        }
    }

    /**
     * Only sessions that SessionDealWith no longer reports are purged; live sessions are left
     * alone.
     */
    private static void removeSessionID(String sessionID) {
        if (!SessionDealWith.hasSessionID(sessionID)) {
            CacheWebSource.removeBase64Image(sessionID);
            CacheWebSource.removeAttachment(sessionID);
            CacheWebSource.removeSource(sessionID);
        }
    }

    public static void putChartSource(String sessionID, String key, Object state) {
        // Puts for unknown sessions are ignored without notice.
        if (SessionDealWith.hasSessionID(sessionID)) {
            CacheWebSource.putSource(sessionID, key, state);
        }
    }

    public static Object getChartSource(String sessionID, String key) {
        return CacheWebSource.getSource(sessionID, key);
    }

    public static void putAttachment(String sessionID, String path) {
        if (!SessionDealWith.hasSessionID(sessionID)) {
            return;
        }
        CacheWebSource.putAttachment(sessionID, path);
    }

    public static void putBase64Image(String sessionID, String path) {
        if (!SessionDealWith.hasSessionID(sessionID)) {
            return;
        }
        CacheWebSource.putBase64Image(sessionID, path);
    }

    public static void removeAttachment(String sessionID) {
        CacheWebSource.removeAttachment(sessionID);
    }

    public static void removeBase64Image(String sessionID) {
        CacheWebSource.removeBase64Image(sessionID);
    }

    public static int removeAllChartSource() {
        return CacheWebSource.removeAllChartSource();
    }

    public static BaseChartPainter getChartPainter(String sessionID, String key) {
        // Throws ClassCastException if the stored object is not a BaseChartPainter, and returns
        // null when there is no entry.
        return (BaseChartPainter) CacheWebSource.getSource(sessionID, key);
    }

    public static void removeChartSource(String sessionID, String key) {
        CacheWebSource.removeSource(sessionID, key);
    }

    public static void clear(String sessionID) {
        CacheWebSource.clear(sessionID);
    }

    public static boolean containsChartSource(String sessionID, String key) {
        return CacheWebSource.containsChartSource(sessionID, key);
    }
}
