package com.fr.cluster.sync;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the cluster settings-file sync (its peers are other machines running this program,
 * which is not rebuilt here). It serves one machine only: update hands the object to the callbacks
 * registered in this JVM for that file name, in the order they were registered.
 */
public class Sync {

    private static final Map<String, List<PrepareCallback>> CALLBACKS = new ConcurrentHashMap<String, List<PrepareCallback>>();

    private Sync() {
    }

    public static void register(String fileName, PrepareCallback callback) {
        CALLBACKS.putIfAbsent(fileName, new CopyOnWriteArrayList<PrepareCallback>());
        CALLBACKS.get(fileName).add(callback);
    }

    public static void update(String fileName, Object data) {
        List<PrepareCallback> list = CALLBACKS.get(fileName);
        if (list != null) {
            for (PrepareCallback callback : list) {
                callback.done(data);
            }
        }
    }
}
