/*
 * Keeps base64-encoded image strings in one process-wide concurrent map keyed by id, shared by
 * every caller through static put, get, remove and clear methods.
 */
package com.fr.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Base64ImageSource {
    private static Map<String, String> imageMap = new ConcurrentHashMap<String, String>();


    /**
     * 存放base64图片
     */
    public static void putBase64Image(String id, String image) {
        imageMap.put(id, image);
    }


    /**
     * 根据id获取对应的base64图片.
     */
    public static String getBase64Image(String id) {
        // A null id returns null here, because ConcurrentHashMap.get would throw
        // NullPointerException on a null key.
        return id == null ?
                null :
                imageMap.get(id) == null ?
                        null :
                        imageMap.get(id);
    }


    public static void removeBase64Image(String id) {
        imageMap.remove(id);
    }


    public static void clear() {
        imageMap.clear();
    }
}
