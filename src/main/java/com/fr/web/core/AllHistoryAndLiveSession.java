/*
 * Gathers session statistics for an admin view: live sessions read from SessionDealWith, and
 * closed sessions reported through addHistroySession. Each close adds a timestamp to a global list
 * and to a per-template list pruned to the last thirty days. It also updates a per-template
 * aggregate holding the close count, a running average and maximum of cell counts, and the
 * datasets, parameters and user of the largest close. Read methods return JSON arrays sorted by
 * cell count, largest first. The global list is guarded by this object's monitor, each
 * per-template list by its own monitor, and each aggregate by its own monitor, while the maps are
 * ConcurrentHashMaps.
 */
package com.fr.web.core;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * 管理员后台看到所有的历史Session,包括运行中的和已经关闭的。
 *
 */

public class AllHistoryAndLiveSession {
    
    // 线程安全单例
    private static volatile AllHistoryAndLiveSession allHistoryAndLiveSession = null;
    /**
     * Snapshots built when set; readers get them as JSON through getSessionInfoJson, which gives
     * an empty object while they are null.
     */
    private volatile LiveSessionInfo interruptSessionInfo = null;
    private volatile LiveSessionInfo memoryKillSessionInfo = null;
    private static final int MAXHISTORYSIZE = 500;
    /**
     * Thirty days of 24 hours in milliseconds; the L suffix keeps the product in long, since
     * 2,592,000,000 is above the int maximum.
     */
    private static final long ONE_MONTH = 1000L * 60 * 60 * 24 * 30;
    private static final String SESSION_USER_KEY = "FR_USERNAME";
    private static final String SESSION_OP_KEY = "OP";
    
    /**
     * One formatter shared by every LiveSessionInfo.toJsonObject call to print accessTime.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 最近一个月内同一模板的所有session的关闭时间，以模板路径为key
    private Map<String, LinkedList<Long>> templateCloseTime = new ConcurrentHashMap<String, LinkedList<Long>>();
    // 存储历史的Session信息，以模板路径为key
    private Map<String, HistorySessionInfo> historySessionInfoMap = new ConcurrentHashMap<String, HistorySessionInfo>();
    // 存储的最近关闭的MAXHISTORYSIZE个session的关闭时间，
    private LinkedList<Long> destorySessionInfos = new LinkedList<Long>();

    /**
     * Private, so instances come only from getInstance.
     */
    private AllHistoryAndLiveSession() {
    }

    public static AllHistoryAndLiveSession getInstance() {

        // The unsynchronized test skips the lock once the instance exists, and the second test
        // inside the lock keeps two threads that both saw null from building two instances.
        if (allHistoryAndLiveSession == null) {
            synchronized (AllHistoryAndLiveSession.class) {
                if (allHistoryAndLiveSession == null) {
                    allHistoryAndLiveSession = new AllHistoryAndLiveSession();
                }
            }
        }
        return allHistoryAndLiveSession;
    }

    /**
     * 获取所有的历史Session内容
     *
     * @throws JSONException JSONException
     */
    public JSONArray getAllHistorySessionInfo() throws JSONException {
        JSONArray historySessionInfos = JSONArray.create();
        // No closes recorded yet gives an empty array.
        if (this.historySessionInfoMap.size() == 0) {
            return historySessionInfos;
        }
        // Values are copied into a list because the map has no order to sort.
        List<HistorySessionInfo> historySessionInfos2Sort = new ArrayList<HistorySessionInfo>();
        for (HistorySessionInfo one : this.historySessionInfoMap.values()) {
            historySessionInfos2Sort.add(one);
        }
        // Descending by maxCellSize, because returning 1 when the left is smaller puts larger
        // values first: sizes 10, 50, 30 come out as 50, 30, 10.
        Collections.sort(historySessionInfos2Sort, new Comparator<HistorySessionInfo>() {
            public int compare(HistorySessionInfo info0, HistorySessionInfo info1) {
                long size1 = info0.maxCellSize;
                long size2 = info1.maxCellSize;
                if (size1 < size2) {
                    return 1;
                } else if (size1 > size2) {
                    return -1;
                }
                return 0;
            }
        });
        for (HistorySessionInfo historySessionInfo : historySessionInfos2Sort) {
            // The closeCount written here replaces the one toJsonObject already put, so the output
            // shows closes within the last thirty days rather than the all-time total.
            LinkedList<Long> closeTimes = this.templateCloseTime.get(historySessionInfo.name);
            if (closeTimes != null) {
                // This is the same monitor addHistroySession holds while appending to this list,
                // so pruning and appending do not interleave.
                synchronized (closeTimes) {
                    long now = System.currentTimeMillis();
                    // 去除过期的
                    removeTimeOutInfo(closeTimes, now);
                    historySessionInfos.put(historySessionInfo.toJsonObject().put("closeCount", closeTimes.size()));
                }
            } else {
                // A template with no close-time list reports zero closes in the window.
                historySessionInfos.put(historySessionInfo.toJsonObject().put("closeCount", 0));
            }
        }
        return historySessionInfos;
    }

    /**
     * 从当前时间向前推timeSpan毫秒内关闭的所有历史Session的个数
     *
     * @param timeSpan timeSpan
     * @throws JSONException JSONException
     */
    public int getHistorySessionSometimeAgo(int timeSpan) throws JSONException {
        // Only close times still held in the global list are counted, so with at most a few
        // hundred entries kept, older closes inside the span are not seen. Example: timeSpan 60000
        // counts closes whose age is 60000 ms or less.
        long now = System.currentTimeMillis();
        Long sessionCloseTime;
        int historySessionCount = 0;
        // Reads the shared list under the lock that addHistroySession holds while writing it, so
        // a concurrent add cannot break the iteration.
        synchronized (this) {
            Iterator<Long> iterator = this.destorySessionInfos.iterator();
            while (iterator.hasNext()) {
                sessionCloseTime = iterator.next();
                if (now - sessionCloseTime <= timeSpan) {
                    historySessionCount += 1;
                }
            }
        }
        return historySessionCount;
    }

    /**
     * 添加历史Session到列表中,最多保留MAXHISTORYSIZE个关闭时间
     */
    public void addHistroySession(SessionIDInfor sessionIdInfo) {
        synchronized (this) {
            // Size is checked before the add, so the list settles at MAXHISTORYSIZE + 1 = 501
            // entries: at 501 the head is dropped and one is appended.
            if (this.destorySessionInfos.size() > AllHistoryAndLiveSession.MAXHISTORYSIZE) {
                this.destorySessionInfos.remove();
            }
            // Appending current time at the tail keeps the list in ascending order, with the
            // oldest entry at the head.
            this.destorySessionInfos.add(System.currentTimeMillis());
        }
        long now = System.currentTimeMillis();
        String templateKey = sessionIdInfo.getBookPath();
        // 没有模板路径则不记录
        if (StringUtils.isEmpty(templateKey)) {
            return;
        }
        // A lock-free read first; this object's lock is taken only when the template has no list
        // yet.
        LinkedList<Long> closeTimes = this.templateCloseTime.get(templateKey);
        if (closeTimes == null) {
            synchronized (this) {
                // 可能工作中又创建好了
                closeTimes = this.templateCloseTime.get(templateKey);
                if (closeTimes == null) {
                    // The new list is filled before it is put, so readers never find an empty list
                    // for a template.
                    closeTimes = new LinkedList<Long>();
                    closeTimes.add(now);
                    this.templateCloseTime.put(templateKey, closeTimes);
                } else {
                    // A list already in the map is written under its own lock, as everywhere else.
                    synchronized (closeTimes) {
                        closeTimes.add(now);
                        removeTimeOutInfo(closeTimes, now);
                    }
                }
            }
        } else {
            // Existing lists are appended and pruned under their own monitor, the one
            // getAllHistorySessionInfo uses while reading.
            synchronized (closeTimes) {
                closeTimes.add(now);
                // 去除过期的
                removeTimeOutInfo(closeTimes, now);
            }
        }

        // Same lookup-then-lock pattern as for close times, but for the per-template aggregate.
        HistorySessionInfo historySessionInfo = this.historySessionInfoMap.get(templateKey);
        // 表示没有
        if (historySessionInfo == null) {
            synchronized (this) {
                historySessionInfo = this.historySessionInfoMap.get(templateKey);
                if (historySessionInfo != null) {
                    synchronized (historySessionInfo) {
                        updateHistorySessionInfo(historySessionInfo, sessionIdInfo);
                    }
                    return;
                }
                // On the first close, both average and maximum equal this close's cell count and
                // closeCount starts at 1.
                long cellCount = this.getBeCount(sessionIdInfo);
                historySessionInfo = new HistorySessionInfo(templateKey);

                historySessionInfo.closeCount = 1;
                historySessionInfo.averageCellSize = cellCount;
                historySessionInfo.maxCellSize = cellCount;
                List<DataSet> sets = getDataSets(sessionIdInfo);
                List<Parameter> parameters = getParameters(sessionIdInfo);
                historySessionInfo.dataSets = sets;
                historySessionInfo.parameters = parameters;
                historySessionInfo.userName = getSessionUserName(sessionIdInfo);
                // Only the OP entry is wanted; the loop stops at the match, and the cast expects a
                // String value.
                Map<String, Object> parasMaps = sessionIdInfo.getParameterMap();
                if (parasMaps != null && parasMaps.size() != 0) {
                    for (Entry<String, Object> one : parasMaps.entrySet()
                            ) {
                        if (ComparatorUtils.equals(SESSION_OP_KEY, one.getKey())) {
                            historySessionInfo.op = (String) one.getValue();
                            break;
                        }
                    }
                }
                // The aggregate is published only after every field is set, while this object's
                // lock is still held.
                this.historySessionInfoMap.put(templateKey, historySessionInfo);
            }
        } else {
            synchronized (historySessionInfo) {
                updateHistorySessionInfo(historySessionInfo, sessionIdInfo);
            }
        }
    }

    /**
     * Callers hold the aggregate's monitor. Worked case: average 100 after 3 closes and a new
     * count of 200 give closeCount 4 and 100 + 100/4 = 125; long division truncates, so 100 then
     * 102 with count 3 stays 100.
     */
    private void updateHistorySessionInfo(HistorySessionInfo historySessionInfo, SessionIDInfor sessionIdInfo) {
        long cellCount = this.getBeCount(sessionIdInfo);
        int lastCloseCount = ++historySessionInfo.closeCount;
        // 新的平均量=原来的平均量a+(这次值-原来的平均量a)/v;
        historySessionInfo.averageCellSize = historySessionInfo.averageCellSize
                + (cellCount - historySessionInfo.averageCellSize) / lastCloseCount;
        // 如果当前size大于保存的历史size
        if (cellCount > historySessionInfo.maxCellSize) {
            List<DataSet> sets = getDataSets(sessionIdInfo);
            List<Parameter> parameters = getParameters(sessionIdInfo);
            historySessionInfo.dataSets = sets;
            historySessionInfo.parameters = parameters;
            historySessionInfo.maxCellSize = cellCount;
            historySessionInfo.userName = getSessionUserName(sessionIdInfo);
        }
    }

    // 把大于一个月的数据清除
    private void removeTimeOutInfo(LinkedList<Long> closeTimes, long now) {
        // Assumes ascending order and stops at the first entry younger than thirty days. Example:
        // with entries aged 31, 29 and 1 days, only the first is removed.
        if (closeTimes.size() <= 0) {
            return;
        }
        while (now - closeTimes.getFirst() > ONE_MONTH) {
            // 队列first为最早的关闭时间
            closeTimes.removeFirst();
            if (closeTimes.size() <= 0) {
                return;
            }
        }
    }

    /**
     * Returns null for a missing or empty map, which makes toJsonObject leave out the dataSets
     * key.
     */
    private List<DataSet> getDataSets(SessionIDInfor sessionIdInfo) {
        Map<String, Integer> dateSetRowMaps = sessionIdInfo.getTableDataSizeMap();
        List<DataSet> sets = null;
        if (dateSetRowMaps != null && dateSetRowMaps.size() != 0) {
            sets = new ArrayList<DataSet>();
            for (Iterator<Entry<String, Integer>> iterator = dateSetRowMaps.entrySet().iterator(); iterator
                    .hasNext(); ) {
                Entry<String, Integer> dateSetRowEntry = iterator.next();
                DataSet dataSet = new DataSet(dateSetRowEntry.getKey(), dateSetRowEntry.getValue().intValue());
                sets.add(dataSet);
            }
        }
        return sets;
    }

    /**
     * Returns null for a missing or empty parameter map, so the parameters key is then left out of
     * the JSON.
     */
    private List<Parameter> getParameters(SessionIDInfor sessionIdInfo) {
        Map<String, Object> parasMaps = sessionIdInfo.getParameterMap();
        List<Parameter> parameters = null;
        if (parasMaps != null && parasMaps.size() != 0) {
            parameters = new ArrayList<Parameter>();
            for (Iterator<Entry<String, Object>> iterator = parasMaps.entrySet().iterator(); iterator.hasNext(); ) {
                Entry<String, Object> parameterEntry = iterator.next();
                Parameter parameter = new Parameter(parameterEntry.getKey(), parameterEntry.getValue());
                parameters.add(parameter);
            }
        }
        return parameters;
    }

    /**
     * A zero from getBECount falls back to SessionHelper.getCellCount for the session's id.
     */
    private long getBeCount(SessionIDInfor sessionIdInfo) {
        long bRowCount = sessionIdInfo.getBECount();
        if (bRowCount == 0) {
            bRowCount = SessionHelper.getCellCount(sessionIdInfo.getSessionID());
        }
        return bRowCount;
    }

    /**
     * Gives an empty string for a null session, a missing map or a missing FR_USERNAME entry; a
     * present value is cast to String.
     */
    private String getSessionUserName(SessionIDInfor sessionIdInfo) {
        if (sessionIdInfo == null) {
            return "";
        }
        String userName = null;
        Map<String, Object> parasMaps = sessionIdInfo.getParameterMap();
        if (parasMaps != null) {
            userName = (String) parasMaps.get(SESSION_USER_KEY);
        }
        if (userName == null) {
            userName = "";
        }
        return userName;
    }

    /**
     * bookInfo becomes a case-insensitive, in-order character pattern, and sessions with an empty
     * book path are always left out. An empty or null session list gives an empty array.
     */
    public JSONArray getAllLiveSession(String bookInfo) throws JSONException {
        List<SessionIDInfor> sessionIdInfos = SessionDealWith.getAllSession();
        String bookPath2Match = getRegex(bookInfo);
        List<LiveSessionInfo> liveSessionInfos = null;
        JSONArray liveSessionJsons = JSONArray.create();
        if (sessionIdInfos != null && sessionIdInfos.size() != 0) {
            liveSessionInfos = new ArrayList<LiveSessionInfo>();
            for (SessionIDInfor sessionIdInfo : sessionIdInfos) {

                String bookPath = sessionIdInfo.getBookPath();
                if (isMatch(bookPath2Match, bookPath)) {
                    liveSessionInfos.add(new LiveSessionInfo(sessionIdInfo));
                }
            }
        }
        if (liveSessionInfos != null) {
            Collections.sort(liveSessionInfos, new Comparator<LiveSessionInfo>() {
                public int compare(LiveSessionInfo info0, LiveSessionInfo info1) {
                    long rowCount0 = info0.cellCount;
                    long rowCount1 = info1.cellCount;
                    if (rowCount0 < rowCount1) {
                        return 1;
                    } else if (rowCount0 > rowCount1) {
                        return -1;
                    }
                    return 0;
                }
            });
            for (LiveSessionInfo liveSessionInfo : liveSessionInfos) {
                liveSessionJsons.put(liveSessionInfo.toJsonObject());
            }
        }
        return liveSessionJsons;
    }

    /*
     * 从当前时间向前推timeSpan毫秒内，所有新加Session的个数，timeSpan>=0
     *
     * @param timeSpan
     */
    public int getNewlyAddedSessionCount(int timeSpan) {
        // Counts live sessions whose start time is at most timeSpan milliseconds before now.
        List<SessionIDInfor> liveSessionInfos = SessionDealWith.getAllSession();
        long now = System.currentTimeMillis();
        int newlyAddedSessionCount = 0;
        for (SessionIDInfor liveSessionInfo : liveSessionInfos) {
            if (now - liveSessionInfo.getStartTime() <= timeSpan) {
                newlyAddedSessionCount += 1;
            }
        }
        return newlyAddedSessionCount;
    }

    /**
     * 模糊搜索
     *
     * @return boolean
     */
    private boolean isMatch(String bookPath2Match, String bookPath) {
        // An empty path never matches and an empty pattern matches any non-empty path;
        // Pattern.matches must cover the whole path, hence the surrounding .* from getRegex.
        if (StringUtils.isEmpty(bookPath)) {
            return false;
        }
        if (StringUtils.isEmpty(bookPath2Match)) {
            return true;
        }
        return Pattern.matches(bookPath2Match, bookPath);
    }

    /**
     * 获取模糊搜索的正则
     */
    private String getRegex(String bookPath) {
        // Example: ab1 becomes .*[Aa].*[Bb].*\Q1\E.*, so the letters a, b and 1 must appear in
        // that order in any case, with anything between them, as in /x/ABc1.cpt.
        if (StringUtils.isEmpty(bookPath)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(".*");
        for (int i = 0; i < bookPath.length(); i++) {
            char c = bookPath.charAt(i);
            if (Character.isLetter(c)) {
                sb.append("[");
                if (Character.isUpperCase(c)) {
                    sb.append(Character.toLowerCase(c));
                } else {
                    sb.append(Character.toUpperCase(c));
                }
                sb.append(c);
                sb.append("]");
            } else {
                // 非字母按字面匹配
                sb.append(Pattern.quote(String.valueOf(c)));
            }
            sb.append(".*");
        }
        return sb.toString();
    }

    /**
     * A null argument is ignored and the previous snapshot stays; the snapshot captures the
     * session as it is at this call.
     */
    public void setInterruptSessionInfo(SessionIDInfor sessionIdInfo) {
        if (sessionIdInfo != null) {
            this.interruptSessionInfo = new LiveSessionInfo(sessionIdInfo);
        }
    }

    public void setMemoryKillSessionInfo(SessionIDInfor sessionIdInfo) {
        if (sessionIdInfo != null) {
            this.memoryKillSessionInfo = new LiveSessionInfo(sessionIdInfo);
        }
    }

    public JSONObject getInterruptSessionInfo() {
        return getSessionInfoJson(this.interruptSessionInfo);
    }

    public JSONObject getMemoryKillSessionInfo() {
        return getSessionInfoJson(memoryKillSessionInfo);
    }

    /**
     * A JSONException during conversion is swallowed and gives the same empty object as a null
     * snapshot.
     */
    private JSONObject getSessionInfoJson(LiveSessionInfo sessionInfo) {
        if (sessionInfo != null) {
            try {
                return sessionInfo.toJsonObject();
            } catch (JSONException e) {
            }
        }
        return JSONObject.create();
    }

    // 存储历史的Session信息的类
    private class HistorySessionInfo {
        /**
         * The template path, the same key the aggregate is stored under.
         */
        private String name;
        /**
         * This list, dataSets and userName belong to the close that set maxCellSize.
         */
        private List<Parameter> parameters;
        private List<DataSet> dataSets;
        private long maxCellSize;
        private long averageCellSize;
        private int closeCount;
        //记录该历史session的用户名
        private String userName = "";
        private String op = "";

        public HistorySessionInfo(String name) {
            this.name = name;
        }

        /**
         * The parameters and dataSets keys appear only when their lists are non-null, and each
         * entry is a one-key object.
         */
        private JSONObject toJsonObject() throws JSONException {
            JSONObject jsonObject = JSONObject.create();

            jsonObject.put("name", name).put("maxCellSize", maxCellSize).put("averageCellSize", averageCellSize)
                    .put("closeCount", closeCount).put("userName", userName).put("op", op);
            if (parameters != null) {
                JSONArray params = JSONArray.create();
                for (Parameter parameter : parameters) {
                    params.put(parameter.toJsonObject());
                }
                jsonObject.put("parameters", params);
            }
            if (dataSets != null) {
                JSONArray datases = JSONArray.create();
                for (DataSet dataSet : dataSets) {
                    datases.put(dataSet.toJsonObject());
                }
                jsonObject.put("dataSets", datases);
            }
            return jsonObject;
        }
    }

    // 存储session信息的类
    private class LiveSessionInfo {
        private String name;
        private long cellCount;
        private List<Parameter> parameters;
        private List<DataSet> dataSets;
        private Date accessTime;
        private String accessIp;
        private String sessionID;
        private String userName = "";
        private String op = "";

        /**
         * A null session leaves every field at its default. The user name and op come from the
         * same pass over the parameters, and each stays an empty string when its key is absent.
         */
        public LiveSessionInfo(SessionIDInfor sessionIdInfo) {
            if (sessionIdInfo != null) {
                this.sessionID = sessionIdInfo.getSessionID();
                this.name = sessionIdInfo.getBookPath();
                this.accessTime = new Date(sessionIdInfo.getStartTime());
                this.accessIp = sessionIdInfo.getRemoteAddress();
                this.cellCount = getBeCount(sessionIdInfo);
                Map<String, Object> parasMaps = sessionIdInfo.getParameterMap();
                if (parasMaps != null && parasMaps.size() != 0) {
                    this.parameters = new ArrayList<Parameter>();
                    for (Iterator<Entry<String, Object>> iterator = parasMaps.entrySet().iterator(); iterator
                            .hasNext(); ) {
                        Entry<String, Object> parameterEntry = iterator.next();
                        Parameter parameter = new Parameter(parameterEntry.getKey(), parameterEntry.getValue());
                        this.parameters.add(parameter);
                        if (ComparatorUtils.equals(SESSION_USER_KEY, parameterEntry.getKey())) {
                            this.userName = (String) parameterEntry.getValue();
                        }
                        if (ComparatorUtils.equals(SESSION_OP_KEY, parameterEntry.getKey())) {
                            this.op = (String) parameterEntry.getValue();
                        }
                    }
                }
                Map<String, Integer> dateSetRowMaps = sessionIdInfo.getTableDataSizeMap();
                if (dateSetRowMaps != null && dateSetRowMaps.size() != 0) {
                    this.dataSets = new ArrayList<DataSet>();
                    for (Iterator<Entry<String, Integer>> iterator = dateSetRowMaps.entrySet().iterator(); iterator
                            .hasNext(); ) {
                        Entry<String, Integer> dateSetRowEntry = iterator.next();
                        DataSet dataSet = new DataSet(dateSetRowEntry.getKey(), dateSetRowEntry.getValue().intValue());
                        this.dataSets.add(dataSet);
                    }
                }
            }
        }

        /**
         * accessTime is printed with the shared yyyy-MM-dd HH:mm:ss formatter.
         */
        private JSONObject toJsonObject() throws JSONException {
            JSONObject jsonObject = JSONObject.create();
            jsonObject.put("sessionID", sessionID).put("name", name)
                    .put("accessTime", simpleDateFormat.format(accessTime)).put("accessIp", accessIp)
                    .put("cellCount", cellCount).put("userName", this.userName).put("op", op);
            if (parameters != null) {
                JSONArray params = JSONArray.create();
                for (Parameter parameter : parameters) {
                    params.put(parameter.toJsonObject());
                }
                jsonObject.put("parameters", params);
            }
            if (dataSets != null) {
                JSONArray datases = JSONArray.create();
                for (DataSet dataSet : dataSets) {
                    datases.put(dataSet.toJsonObject());
                }
                jsonObject.put("dataSets", datases);
            }
            return jsonObject;
        }
    }

    // 数据集对应的记录数
    private class DataSet {
        private String dsName;
        private int dsCount;

        public DataSet(String name, int count) {
            this.dsName = name;
            this.dsCount = count;
        }

        private JSONObject toJsonObject() throws JSONException {
            // Produces an object with the single key dsName mapped to dsCount, so a list of these
            // holds one object per dataset.
            return JSONObject.create().put(dsName, dsCount);
        }
    }

    private class Parameter {
        // 参数中的KEY
        private String key;
        // 参数中的VALUE
        private Object value;

        public Parameter(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        private JSONObject toJsonObject() throws JSONException {
            // Produces an object with one entry, the parameter key mapped to its raw value.
            return JSONObject.create().put(key, value);
        }
    }
}
