package com.fr.web.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A report session: one opened template with the parameters it runs with. The report engine
 * subclasses it and registers it in SessionDealWith.
 */
public abstract class SessionIDInfor {

    private final String sessionID;
    private final String bookPath;
    private final String remoteAddress;
    private final Map<String, Object> parameterMap;
    /**
     * Milliseconds since the epoch, taken when the object is built.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Concurrent, so the engine can fill it from several threads. It refuses null names and sizes.
     */
    private final Map<String, Integer> tableDataSizeMap = new ConcurrentHashMap<String, Integer>();

    protected SessionIDInfor(String sessionID, String bookPath, String remoteAddress, Map<String, Object> parameterMap) {
        this.sessionID = sessionID;
        this.bookPath = bookPath;
        this.remoteAddress = remoteAddress;
        // The map is kept as given, so changes the caller makes later show here.
        this.parameterMap = parameterMap;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * @return the template path, relative to reportlets
     */
    public String getBookPath() {
        return bookPath;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public Map<String, Object> getParameterMap() {
        return parameterMap;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * @return the row count of each data set the session loaded, by data set name; the engine adds
     * to it as it loads them
     */
    public Map<String, Integer> getTableDataSizeMap() {
        return tableDataSizeMap;
    }

    /**
     * @return the number of cells the session's report holds
     */
    public abstract long getBECount();
}
