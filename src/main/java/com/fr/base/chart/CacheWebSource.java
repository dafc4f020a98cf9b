/*
 * Keeps per-session chart caches in static maps. One map holds key-to-object sources; two hold
 * attachment and Base64 image paths, and removing a session also deletes each of its paths from
 * AttachmentSource or Base64ImageSource. Package-level iterators over the session IDs let a
 * periodic sweep find stale sessions. The path-list methods are synchronized because the lists are
 * plain ArrayLists.
 */
package com.fr.base.chart;

import com.fr.cache.AttachmentSource;
import com.fr.cache.Base64ImageSource;
import com.fr.log.FRLoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * cache chart source
 */
public class CacheWebSource {

    /**
     * Caches keyed by session ID. The outer maps and each session's source map are concurrent, but
     * the attachment and image path lists are plain ArrayLists, used only under the class lock.
     */
    private static Map<String, Map> sessionMap = new ConcurrentHashMap<String, Map>();
    /**
     * Maps a session ID to every attachment path registered for it, in registration order and with
     * duplicates kept.
     */
    private static Map<String, ArrayList<String>> attachmentMap = new ConcurrentHashMap<String, ArrayList<String>>();
    private static Map<String, ArrayList<String>> imageMap = new ConcurrentHashMap<String, ArrayList<String>>();

    static Iterator<String> sessionMapIterator() {
        return sessionMap.keySet().iterator();
    }

    static Iterator<String> attachmentMapIterator() {
        return attachmentMap.keySet().iterator();
    }

    static Iterator<String> imageMapIterator() {
        return imageMap.keySet().iterator();
    }

    public static void putSource(String sessionID, String key, Object state) {
        // The check avoids making a new map on every call, and putIfAbsent keeps the first map if
        // two threads race. The get that follows then uses whichever map won.
        if (sessionMap.get(sessionID) == null) {
            sessionMap.putIfAbsent(sessionID, new ConcurrentHashMap<String, Object>());
        }

        Map<String, Object> sourceMap = sessionMap.get(sessionID);
        sourceMap.put(key, state);
    }

    public static Object getChartSource(String sessionID, String key) {
        Map<String, Object> sourceMap = sessionMap.get(sessionID);
        if (sourceMap != null) {
            return sourceMap.get(key);
        }
        return null;
    }

    /**
     * The class lock makes the create-list-then-add step atomic and protects the ArrayList from
     * concurrent adds.
     */
    public static synchronized void putAttachment(String sessionID, String path) {
        ArrayList<String> pathList = attachmentMap.get(sessionID);

        if (pathList == null) {
            pathList = new ArrayList<String>();
            attachmentMap.put(sessionID, pathList);
        }
        pathList.add(path);
    }

    public static synchronized void putBase64Image(String sessionID, String path) {
        ArrayList<String> pathList = imageMap.get(sessionID);

        if (pathList == null) {
            pathList = new ArrayList<String>();
            imageMap.put(sessionID, pathList);
        }
        pathList.add(path);
    }

    /**
     * Each recorded path is passed to AttachmentSource.removeAttachment before the session's entry
     * is dropped. An unknown session does nothing.
     */
    public static synchronized void removeAttachment(String sessionID) {
        ArrayList<String> pathList = attachmentMap.get(sessionID);
        if (pathList != null) {
            for (String key : pathList) {
                AttachmentSource.removeAttachment(key);
            }
            attachmentMap.remove(sessionID);
        }
    }

    public static synchronized void removeBase64Image(String sessionID) {
        ArrayList<String> imageList = imageMap.get(sessionID);
        if (imageList != null) {
            for (String key : imageList) {
                Base64ImageSource.removeBase64Image(key);
            }
            imageMap.remove(sessionID);
        }
    }

    public static int removeAllChartSource() {
        // Counts only sessions that hold sources, taken before clearing; with 3 such sessions and
        // 5 with attachments it returns 3. Removing entries while iterating the key sets below is
        // allowed because ConcurrentHashMap iterators are weakly consistent.
        int ret = sessionMap.size();
        sessionMap.clear();

        for (String id : attachmentMap.keySet()) {
            removeAttachment(id);
        }

        for (String id : imageMap.keySet()) {
            removeBase64Image(id);
        }

        Base64ImageSource.clear();
        return ret;
    }

    public static Object getSource(String sessionID, String key) {
        // Unlike getChartSource, a missing session leaves sourceMap null; the resulting exception
        // is logged and null is returned.
        Map<String, Object> sourceMap = sessionMap.get(sessionID);
        Object state = null;
        try {
            state = sourceMap.get(key);
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error("Null ChartPainter : " + e.getMessage(), e);
        }
        return state;
    }

    public static void removeSource(String sessionID, String key) {
        // A null key drops the session's whole source map. Otherwise the session must already
        // exist, and only that key is removed.
        if (key == null) {
            sessionMap.remove(sessionID);
            return;
        }
        Map<String, Object> sourceMap = sessionMap.get(sessionID);
        sourceMap.remove(key);
    }

    public static void removeSource(String sessionID) {
        removeSource(sessionID, null);
    }

    /**
     * Drops one session from all three caches, which also deletes its stored attachments and
     * images.
     */
    public static void clear(String sessionID) {
        sessionMap.remove(sessionID);
        removeAttachment(sessionID);
        removeBase64Image(sessionID);
    }

    public static boolean containsChartSource(String sessionID, String key) {
        Map<String, Object> sourceMap = sessionMap.get(sessionID);
        if (sourceMap == null) {
            return false;
        }
        return sourceMap.containsKey(key);
    }
}
