package com.fr.web;

import java.awt.Point;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Images of report cells already written as data URLs, by session, report and cell, so a page
 * written again reuses them instead of checking the image out a second time.
 */
public class ImageDataUrlCacheManager {

    private static final ImageDataUrlCacheManager INSTANCE = new ImageDataUrlCacheManager();

    private final Map<String, String> dataUrls = new ConcurrentHashMap<String, String>();

    private ImageDataUrlCacheManager() {
    }

    public static ImageDataUrlCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The map refuses null values, so a null dataUrl throws NullPointerException. A second put for
     * the same cell replaces the first.
     */
    public void putImageDataUrl(String sessionID, int reportIndex, Point cell, String dataUrl) {
        dataUrls.put(key(sessionID, reportIndex, cell), dataUrl);
    }

    /**
     * @return the data URL of the cell's image, or null when none was kept
     */
    public String getImageDataUrl(String sessionID, int reportIndex, Point cell) {
        return dataUrls.get(key(sessionID, reportIndex, cell));
    }

    private static String key(String sessionID, int reportIndex, Point cell) {
        // Session "s", report 2, cell (3,4) gives "s/2/3,4". A null cell gives "s/2/", so all null
        // cells of that report share one entry. A null session reads as "null".
        return sessionID + '/' + reportIndex + '/' + (cell == null ? "" : cell.x + "," + cell.y);
    }
}
