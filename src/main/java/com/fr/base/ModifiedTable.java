package com.fr.base;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data sources (connections or server table data) changed in an env, by name, with the time
 * of their last change; exchanged between the env and the datasource manager.
 */
public class ModifiedTable implements Serializable {

    /**
     * The map is concurrent so that the env and the datasource manager may record and read at
     * once. A null name throws on put and on get.
     */
    private final Map<String, Long> modifiedTimes = new ConcurrentHashMap<String, Long>();

    /**
     * Records that the named data source changed now.
     */
    public void modify(String name) {
        modifiedTimes.put(name, System.currentTimeMillis());
    }

    /**
     * @return the time of the last change of the named data source, or -1 when it never changed
     */
    public long getModifiedTime(String name) {
        Long time = modifiedTimes.get(name);
        // The value -1 lies below any real time, so a never-changed source counts as older than
        // any change.
        return time == null ? -1 : time;
    }
}
