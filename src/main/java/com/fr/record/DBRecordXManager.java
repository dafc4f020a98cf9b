/*
 * A single RecordManager that turns each Record into an Insert and queues it on a DBRecordWorker
 * bound to the current log database. start and close create and close that worker, guarded by
 * isStarted. DBRecordXDBManager calls dbWillRefresh and dbRefreshed around every connection
 * switch. A servlet stop closes the worker and clears the singleton.
 */
package com.fr.record;

import com.fr.data.impl.Connection;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.Record;
import com.fr.general.RecordManager;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 根据当前的环境选取合适的数据库
 */
public class DBRecordXManager implements RecordManager {

    /**
     * Set by createManager and cleared on servlet stop, so a later createManager builds a new
     * instance.
     */
    private static DBRecordXManager manager = null;

    static {//服务器停止时顺便把自己也销了
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStop() {
                // Closes the worker first, then the logger's recording, then drops the singleton.
                if (manager != null) {
                    manager.close();
                    FRLoggerFactory.getLogger().closeRecord();
                    manager = null;
                }
            }
        });
    }

    /**
     * Replaced on each start. After close, the old closed worker stays referenced, and its
     * addToExecuteQueue silently drops records until the next start.
     */
    private volatile DBRecordWorker worker;
    private volatile boolean isStarted = false;

    /* log数据库插件状态变化时调用 */
    public static void logdbEnableChanged() {
        DBRecordXDBManager.extraEnableChanged();
    }

    /**
     * Synchronized so only one instance is built. If the constructor throws during table setup,
     * manager stays null and the next call tries again.
     */
    public static synchronized RecordManager createManager() {
        if (manager == null) {
            manager = new DBRecordXManager();
        }
        return manager;
    }

    private DBRecordXManager() {
        start();
    }

    /**
     * 当前db将要刷新，关闭当前的recordWorker
     */
    static void dbWillRefresh() {
        // Does nothing before createManager has run.
        if (manager != null) {
            manager.close();
        }
    }

    /**
     * 当前db已经可用，重启recordWorker
     */
    static void dbRefreshed() {
        if (manager != null) {
            manager.start();
        }
    }

    /**
     * Each start builds a new worker on whatever getDB returns now. If the worker constructor
     * throws, isStarted stays false, so a later start retries.
     */
    private synchronized void start() {
        if (isStarted) {
            return;
        }
        worker = new DBRecordWorker(getDB());
        isStarted = true;
    }

    private synchronized void close() {
        if (isStarted) {
            worker.close();
            isStarted = false;
        }
    }

    /**
     * Reflects only the current worker, which may be a closed one after dbWillRefresh.
     */
    public boolean isOK() {
        return worker.isOK();
    }

    // 获取当前使用的log数据库
    public synchronized static Connection getDB() {
        return DBRecordXDBManager.getDB();
    }

    @Deprecated
    public void recordFSInfo(String user, String tag, String result) throws Exception {
        recordInfo(new FSRecord(user, tag, result));
    }

    /**
     * Unlike the other record methods, any exception here is swallowed.
     */
    public void recordPRIInfo(long userId, short type, short result, String content) throws Exception {
        try {
            recordInfo(new PrivilegeTrackRecord(userId, type, result, content));
        } catch (Exception ignore) {
        }
    }

    @Deprecated
    public void recordErrorInfo(String source, short subType, String page, String error, String trace)
            throws Exception {
        recordInfo(new ErrorRecord(source, subType, page, error, trace, new Date()));
    }

    @Deprecated
    public void recordScheduleInfo(String task, short type, String trigger, String status, String content, String trace)
            throws Exception {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-DD HH:mm:ss");
        recordInfo(new ScheduleRecord(task, type, trigger, status, content, sd.parse(sd.format(new Date())), trace));
    }

    @Deprecated
    public void recordExecuteInfo(String username, DeclareRecordType type, ExecuteInfo executeInfo)
            throws Exception {
        recordInfo(new ExecuteRecord(username, type, executeInfo));
    }

    @Deprecated
    public void recordAccessNoExecuteInfo(String username, DeclareRecordType type, ExecuteInfo executeInfo)
            throws Exception {
        recordInfo(new ExecuteRecord(username, type, executeInfo));
    }

    @Deprecated
    public void recordExportInfo(String username, String tplName, DeclareRecordType extype, long time, String uuid)
            throws Exception {
        // The template name, time and uuid are wrapped in an ExecuteInfo for the export record.
        ExecuteInfo info = new ExecuteInfo(tplName, time, uuid);
        recordInfo(new ExportRecord(username, extype, info));
    }

    @Deprecated
    public void recordPrintInfo(String username, String tplName, DeclareRecordType type) throws Exception {
        recordInfo(new PrintRecord(username, type, new ExecuteInfo(tplName)));
    }

    /**
     * The Record must also implement Recordable, or the cast throws ClassCastException. The insert
     * is built on the caller's thread and written later by the worker thread.
     */
    public void recordInfo(Record recorder) throws Exception {
        worker.addToExecuteQueue(((Recordable) recorder).createInsert());
    }

}
