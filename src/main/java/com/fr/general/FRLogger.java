/*
 * Routes application log messages to the log4j root logger and, for errors and for scheduled or
 * SAP sync events, also hands a structured record to a swappable RecordManager. A single instance
 * is built lazily by getLogger and registered with FRLoggerFactory. It is re-configured from
 * Log4jProperties whenever GeneralContext fires an environment change, keeping the previous level.
 * Messages given with a java.util.logging Level are converted by FRLogLevel and written on one
 * background thread, while the log4j-level and error paths write directly. Error entries take
 * their declaration and timing context either from a LogPackedException in the cause chain or from
 * FRLogManager's current session.
 */
package com.fr.general;

import com.fr.locale.InterProviderFactory;
import com.fr.log.AbstractFRLoggerProvider;
import com.fr.log.FRLoggerFactory;
import com.fr.log.LogHandler;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.LogProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;

public class FRLogger extends AbstractFRLoggerProvider {

    /**
     * Parameter names that createParamString drops on every call, in addition to any filter keys
     * the caller passes.
     */
    private static final List<String> EXPECT_PARAM = Arrays.asList(BaseSessionFilterParameterManager.getFilterParameters());

    private static FRLogger logger = null;

    /**
     * Per-name buffers of LogRecordTime entries, keyed by logger name; each value is a mutable
     * ArrayList created on registration or on first lookup, and the same list object is handed to
     * callers of getUserLogRecords.
     */
    private HashMap usersLogRecords = new HashMap();

    /**
     * Static, so each thread sees only the value it set itself, whichever FRLogger instance it
     * went through.
     */
    private static ThreadLocal<String> threadLocal = new ThreadLocal<String>();

    /**
     * One worker thread, so messages submitted through the java.util.logging Level overloads of
     * log are written in the order they were submitted.
     */
    private ExecutorService executor = null;

    /**
     * The log4j root logger captured in the constructor; every write and level change in this
     * class goes through it.
     */
    protected Logger LOGGER = null;

    /**
     * Starts as a NoRecordManager, is replaced by initRecord and is reset by closeRecord; volatile
     * so a swap made on one thread is seen by the threads that log.
     */
    private volatile RecordManager recordManager = new NoRecordManager();

    /**
     * Orders map entries by lowercase key for createParamString; it is assigned in the static
     * initializer.
     */
    private static Comparator entryNameComparator;


    static {
        //环境切换后重新加载log4j配置，并保留原日志级别
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {

            @Override
            public void envChanged() {
                Log4jProperties.reset();
                Level logLevel = getLogger().getLogLevel();
                // The level is read before reconfiguring because PropertyConfigurator.configure
                // resets the root logger level from the reloaded properties; the line after it puts the
                // previous level back.
                PropertyConfigurator.configure(Log4jProperties.getInstance());
                getLogger().setLogLevel(logLevel);
            }
        });

        // Calls getLogger while the class initializes, so the singleton exists and is registered
        // with FRLoggerFactory as soon as FRLogger is loaded.
        FRLoggerFactory.registerLogger(FRLogger.getLogger());

        entryNameComparator = new EntryNameComparator();
    }

    /**
     * Creates the shared instance on the first call and registers it with FRLoggerFactory; later
     * calls return the same object.
     */
    public static FRLogger getLogger() {
        if (logger == null) {
            logger = new FRLogger();
            FRLoggerFactory.registerLogger(logger);
        }

        return logger;
    }

    /**
     * Configures log4j from Log4jProperties before taking the root logger, so the logger already
     * carries the configured appenders and level; it also starts the background writer thread.
     */
    public FRLogger() {
        PropertyConfigurator.configure(Log4jProperties.getInstance());
        LOGGER = Logger.getRootLogger();

        executor = Executors.newSingleThreadExecutor();
    }

    private void recordToSystem(LogRecordTime time) {
        LogProvider provider = StableFactory.getMarkedObject("LogProvider", LogProvider.class);
        if (provider != null) {
            provider.record(time);
        }
    }

    private void recordToExtra(LogRecordTime time) {
        ExtraClassManagerProvider classManagerProvider = PluginModule.getAgent(PluginModule.ExtraCore);
        if (classManagerProvider != null) {
            Set<LogProvider> logProviders = classManagerProvider.getArray("LogProvider");
            LogProvider provider = StableFactory.getMarkedObject("LogProvider", LogProvider.class);
            if (provider != null) {
                logProviders.add(provider);
            }
            for (LogProvider logger : logProviders) {
                logger.record(time);
            }
        }
    }

    @Override
    public boolean isRecordOK() {
        // Reports the state of whichever RecordManager is current; after closeRecord that is a
        // fresh NoRecordManager.
        return getRecordManager().isOK();
    }

    /**
     * Appends the time to the list registered under loggerName, found by scanning every key with
     * ComparatorUtils.equals; a name that was never registered leaves everything unchanged.
     */
    public void addRecordToUsers(String loggerName, LogRecordTime time) {
        Set set = usersLogRecords.keySet();

        for (Object o : set) {
            String key = (String) o;
            if (ComparatorUtils.equals(key, loggerName)) {
                List<LogRecordTime> recordTimes = (List<LogRecordTime>) usersLogRecords.get(key);
                recordTimes.add(time);
            }
        }
    }

    /**
     * Creates an empty list for a new name; registering a name that already exists keeps the
     * entries it has recorded.
     */
    public void registLoggger(String loggerName) {
        if (!usersLogRecords.containsKey(loggerName)) {
            usersLogRecords.put(loggerName, new ArrayList<LogRecordTime>());
        }
    }

    /**
     * Empties the list in place, so a list already returned by getUserLogRecords is emptied too;
     * unknown names are ignored.
     */
    public void clearPrintedLogRecords(String loggerName) {
        if (!usersLogRecords.containsKey(loggerName)) {
            return;
        }
        List<LogRecordTime> recordTimes = (List<LogRecordTime>) usersLogRecords.get(loggerName);
        recordTimes.clear();
    }

    /**
     * Drops the name's buffered records and also removes the root-logger appender with the same
     * name, even when the name had no records entry.
     */
    public void unRegistLogger(String loggerName) {
        if (usersLogRecords.containsKey(loggerName)) {
            usersLogRecords.remove(loggerName);
        }

        removeLogAppender(loggerName);
    }

    /**
     * Unlike addRecordToUsers, looking up an unknown name registers it with an empty list; the
     * list returned is the stored one, so changes to it show up here.
     */
    public List getUserLogRecords(String loggerName) {
        if (!usersLogRecords.containsKey(loggerName)) {
            usersLogRecords.put(loggerName, new ArrayList<LogRecordTime>());
        }
        return (List<LogRecordTime>) usersLogRecords.get(loggerName);
    }

    /**
     * Replaces the record manager used by isRecordOK and by all error, schedule and SAP sync
     * recording.
     */
    public void initRecord(RecordManager recordManager) {
        this.recordManager = recordManager;
    }

    @Override
    public void closeRecord() {
        this.recordManager = new NoRecordManager();
    }

    @Override
    public Map getDurationParaMap() {
        LogDuration sqlClock = FRLogManager.getSession();
        Map durationParas = new HashMap();
        if (sqlClock != null) {
            durationParas = sqlClock.durationParameters();
        }
        return durationParas;
    }

    public void addLogHandler(Handler handler) {
        //done nothing
    }


    /**
     * The handler's underlying object is cast to a log4j Appender, so it must be one; its appender
     * name is what removeLogAppender and unRegistLogger later match.
     */
    public void addLogAppender(LogHandler handler) {
        LOGGER.addAppender((Appender) handler.getHandler());
    }

    public void removeLogAppender(String loggerName) {
        LOGGER.removeAppender(loggerName);
    }

    /**
     * Converts through FRLogLevel and sets the level on the root logger, which changes it for
     * every logger that inherits its level.
     */
    public void setLogLevel(Level level) {
        LOGGER.setLevel(FRLogLevel.convertLevelToLog4j(level));
    }

    public Level getLogLevel() {
        // Read by the environment-change listener so the level can be carried across a log4j
        // reconfiguration.
        return FRLogLevel.convertLog4jToJava(LOGGER.getLevel());
    }

    public String getLogName() {
        return LOGGER.getName();
    }


    //直接判定是否可记
    public boolean isLoggable(Level level) {
        // The requested level is compared with the root logger's own level, so a null root level
        // throws here.
        return FRLogLevel.convertLevelToLog4j(level).isGreaterOrEqual(LOGGER.getLevel());
    }

    //在单独线程中异步记录日志
    public void log(final Level level, final String msg) {
        // Only the java.util.logging Level overloads are queued on the executor; the log4j Level
        // overloads write on the caller's thread.
        executor.execute(new Runnable(){
            @Override
            public void run() {
                FRLogger.this.LOGGER.log(FRLogLevel.convertLevelToLog4j(level), msg);
            }
        });
    }

    public void log(final Level level, final String msg, final Throwable e) {
        this.executor.execute(new Runnable(){
            @Override
            public void run() {
                FRLogger.this.LOGGER.log(FRLogLevel.convertLevelToLog4j(level), msg, e);
            }
        });
    }


    public boolean isLoggable(org.apache.log4j.Level level) {
        // Same test as the java.util.logging overload, without the level conversion.
        return level.isGreaterOrEqual(LOGGER.getLevel());
    }

    /**
     * The value goes into the static ThreadLocal, so only the calling thread reads it back through
     * getThreadLocal.
     */
    public void setThreadLocal(String value) {
        synchronized (this) {
            threadLocal.set(value);
        }
    }

    public String getThreadLocal() {
        return threadLocal.get();
    }

    public void close() {
        LOGGER = null;
    }

    public void debug(String msg) {
        log(FRLogLevel.DEBUG, msg);
    }

    private void info(String msg, org.apache.log4j.Level level) {
        log(level, msg);
    }

    public void info(String msg) {
        log(FRLogLevel.INFO, msg);
    }

    /**
     * Uses the SEVERE level but, like info, goes through the asynchronous queue and creates no
     * error record.
     */
    public void infoWithServerLevel(String msg) {
        log(FRLogLevel.SEVERE, msg);
    }

    /**
     * Writes on the caller's thread with a level that is already a log4j level.
     */
    public void log(org.apache.log4j.Level level, String msg) {
        LOGGER.log(level, msg);
    }

    public void log(org.apache.log4j.Level level, String msg, Throwable e) {
        LOGGER.log(level, msg, e);
    }

    /**
     * Both public error overloads convert FRLogLevel.ERROR and go through logAndRecordErrorInfo,
     * so the message is written to log4j and may also become an error record.
     */
    public void error(String msg) {
        error(msg, null);
    }

    public void error(String msg, Throwable e) {
        error(msg, e, FRLogLevel.convertLevelToLog4j(FRLogLevel.ERROR));
    }

    /**
     * Same path as error, but at the converted SEVERE level.
     */
    public void errorWithServerLevel(String msg) {
        error(msg, null, FRLogLevel.convertLevelToLog4j(FRLogLevel.SEVERE));
    }

    public void errorWithServerLevel(String msg, Throwable e) {
        error(msg, e, FRLogLevel.convertLevelToLog4j(FRLogLevel.SEVERE));
    }


    private void error(String msg, Throwable e, org.apache.log4j.Level level) {
        logAndRecordErrorInfo(msg, e, level);
    }

    @Override
    public void scheduleInfo(String name, String msg) {
        // A null attach is passed on to the record manager as it is.
        scheduleInfo(name, msg, null);
    }

    @Override
    public void scheduleError(String name, String msg, Throwable e) {
        scheduleError(name, msg, e, null);
    }

    @Override
    public void scheduleInfo(String name, String msg, String attach) {
        logAndRecordScheduleInfo(name, msg, null, FRLogLevel.convertLevelToLog4j(FRLogLevel.INFO), attach);
    }

    @Override
    public void scheduleError(String name, String msg, Throwable e, String attach) {
        logAndRecordScheduleInfo(name, msg, e, FRLogLevel.convertLevelToLog4j(FRLogLevel.ERROR), attach);
    }

    /**
     * Picks the record type code from whether a throwable is present (8 with one, 7 without) and
     * writes to log4j synchronously before recording.
     */
    private void logAndRecordScheduleInfo(String name, String msg, Throwable e, org.apache.log4j.Level level, String attach) {
        short logType;
        if (e != null) {
            logType = 8;
            LOGGER.log(level, msg, e);
        } else {
            logType = 7;
            LOGGER.log(level, msg);
        }
        recordScheduleInfo(name, logType, msg, e, attach);
    }

    @Override
    public void sapSynInfo(String name, String msg) {
        sapSynInfo(name, msg, null);
    }

    @Override
    public void sapSynInfo(String name, String msg, String attach) {
        logAndRecordSAPSynInfo(name, msg, null, FRLogLevel.convertLevelToLog4j(FRLogLevel.INFO), attach);
    }

    @Override
    public void sapSynError(String name, String msg, Throwable e) {
        sapSynError(name, msg, e, null);
    }

    @Override
    public void sapSynError(String name, String msg, Throwable e, String attach) {
        logAndRecordSAPSynInfo(name, msg, e, FRLogLevel.convertLevelToLog4j(FRLogLevel.ERROR), attach);
    }

    /**
     * Same shape as logAndRecordScheduleInfo, but with codes 10 and 9; the record is stored
     * through the same recordScheduleInfo.
     */
    private void logAndRecordSAPSynInfo(String name, String msg, Throwable e, org.apache.log4j.Level level, String attach) {
        short logType;
        if (e != null) {
            logType = 10;
            LOGGER.log(level, msg, e);
        } else {
            logType = 9;
            LOGGER.log(level, msg);
        }
        recordScheduleInfo(name, logType, msg, e, attach);
    }

    /**
     * Turns the throwable's printed stack trace into a string, null when there is none, and passes
     * a null content; a failure while preparing or storing is logged at ERROR instead of reaching
     * the caller.
     */
    private void recordScheduleInfo(String name, short logType, String msg, Throwable e, String attach) {
        try {
            String stackInfo = null;
            if (e != null) {
                StringWriter sw = new StringWriter();
                PrintWriter out = new PrintWriter(sw);
                e.printStackTrace(out);
                out.close();
                stackInfo = sw.toString();
            }
            recordScheduleInfo(name, logType, null, msg, stackInfo, attach);
        } catch (Exception e1) {
            String printMsg = "Log Error when recordErrorInfo : " + e1.getMessage();
            LOGGER.log(FRLogLevel.convertLevelToLog4j(FRLogLevel.ERROR), printMsg, e1);
        }
    }


    private void logAndRecordErrorInfo(String msg, Throwable e, org.apache.log4j.Level level) {
        LogDeclare decl = null;
        LogDuration sqlClock = null;
        boolean isPacked = false;
        Throwable causer = e;
        //检测打包过的异常，然后根据这个异常中的信息来配置
        while (causer != null) {
            // The loop walks to the end of the chain, so when several causes are packed the
            // deepest one wins: for a RuntimeException caused by packed A caused by packed B, B's
            // declaration and duration are used.
            if (causer instanceof LogPackedException) {
                isPacked = true;
                LogPackedException lpe = (LogPackedException) causer;
                decl = lpe.getLogDeclare();
                sqlClock = lpe.getLogDuaration();
            }
            causer = causer.getCause();
        }
        if (!isPacked) {
            //如果没有打包异常，就从LogMananger里取
            decl = FRLogManager.getCurrentDeclare();
            sqlClock = FRLogManager.getSession();
        }
        // model is the session's duration prefix, or a localized fallback text when there is no
        // duration.
        String model = null;
        if (sqlClock != null) {
            model = sqlClock.getDurationPrefix();
        } else {
            model = InterProviderFactory.getProvider().getLocText("FR-Engine_Error_With_Non_Template");
        }
        String declHint = null;
        short level1;
        // With a declaration, the message becomes the declaration content, " :", a newline and the
        // original message, e.g. "Query failed :\nTimeout", and the record type and hint come from
        // the declaration; without one the type is 6 and the hint stays null.
        if (decl != null) {
            StringBuffer sb = new StringBuffer(decl.getDeclareContent());
            sb.append(" :").append("\n").append(msg);
            msg = sb.toString();
            level1 = decl.getDeclareType();
            declHint = decl.getDeclareInfo();
        } else {
            level1 = 6;
        }
        // The throwable's toString is used only while the message is still null, which is never
        // the case once a declaration prefix has been added.
        if (msg == null && e != null) {
            msg = e.toString();
        }
        //记录到日志中
        loglevel(msg, e, level);

        // The log4j write above happens before this block, so the message is logged even when
        // recording is switched off or throws.
        try {
            String stackInfo = null;
            if (e != null) {
                StringWriter sw = new StringWriter();
                PrintWriter out = new PrintWriter(sw);
                e.printStackTrace(out);
                out.close();
                stackInfo = sw.toString();
            }
            recordErrorInfo(model, level1, declHint, msg, stackInfo);
        } catch (Exception e1) {
            String printMsg = "Log Error when recordErrorInfo : " + e1.getMessage();
            LOGGER.log(FRLogLevel.convertLevelToLog4j(FRLogLevel.ERROR), printMsg, e1);
        }
    }


    /**
     * Chooses the log4j overload by whether a throwable is present.
     */
    private void loglevel(String msg, Throwable e, org.apache.log4j.Level level) {
        if (e != null) {
            LOGGER.log(level, msg, e);
        } else {
            LOGGER.log(level, msg);
        }
    }


    private void recordErrorInfo(final String model, final short level, final String content,
                                 final String msg, final String stackInfo) {
        // Error records are written only when LogConfig enables them; schedule records have
        // no such check.
        if (!LogConfig.getLogConfig().isRecordErr()) {
            return;
        }
        try {
            getRecordManager().recordErrorInfo(model, level, content, msg, stackInfo);
        } catch (Throwable e) {
            LOGGER.log(org.apache.log4j.Level.WARN, e.getMessage(), e);
            LOGGER.log(org.apache.log4j.Level.WARN, "RecordManager error. Record is close.");
        }
    }


    private void recordScheduleInfo(final String name, final short logType, final String content,
                                   final String msg, final String stackInfo, String attach) {
        try {
            // As in recordErrorInfo, any Throwable from the record manager is logged at WARN and
            // not rethrown.
            getRecordManager().recordScheduleInfo(name, logType, content, msg, stackInfo, attach);
        } catch (Throwable e) {
            LOGGER.log(org.apache.log4j.Level.WARN, e.getMessage(), e);
            LOGGER.log(org.apache.log4j.Level.WARN, "RecordManager error. Record is close.");
        }
    }


    /**
     * 将传递过来的参数组织成一个容易看的字符串,切忌其中的参数必须是需要打印到日志中的
     *
     * @param param 参数
     * @return 组织后的参数
     */
    public static String createParamString(Map param) {
        // Filters out only the session parameters in EXPECT_PARAM.
        return createParamString(param, ArrayUtils.EMPTY_STRING_ARRAY);
    }

    /**
     * Skips entries whose key is in filterKeys or EXPECT_PARAM, sorts the rest case-insensitively
     * and prints each as key : value[value class]; e.g. {b=1, A="x"} gives "A :
     * x[java.lang.String], b : 1[java.lang.Integer]". A null map gives an empty string.
     */
    public static String createParamString(Map param, String[] filterKeys) {
        StringBuffer paraInfoBuf = new StringBuffer();
        if (param != null) {
            Iterator iterator = param.entrySet().iterator();
            List parmList = new ArrayList(param.size());
            List filterList = new ArrayList();
            filterList.addAll(Arrays.asList(filterKeys));
            filterList.addAll(EXPECT_PARAM);
            while (iterator.hasNext()) {
                Map.Entry paramEntry = (Map.Entry) iterator.next();
                if (filterList.contains(paramEntry.getKey())) {
                    continue;
                }
                parmList.add(paramEntry);
            }

            Collections.sort(parmList, entryNameComparator);
            iterator = parmList.iterator();

            // first is false only before the first entry, so ", " goes between entries and never
            // in front of the first one.
            boolean first = false;
            while (iterator.hasNext()) {
                if (first != false) {
                    paraInfoBuf.append(", ");
                } else {
                    first = true;
                }

                Map.Entry paramEntry = (Map.Entry) iterator.next();
                Object value = paramEntry.getValue();
                paraInfoBuf.append(paramEntry.getKey()).append(" : ").append(value);
                // A null value prints as "null" with no class suffix.
                if (value != null) {
                    paraInfoBuf.append("[").append(value.getClass().getName()).append("]");
                }
            }
        }
        return paraInfoBuf.toString();
    }

    /**
     * 根据Key值进行排序（忽略大小写）。
     */
    private static class EntryNameComparator implements Comparator {
        /**
         * 按Key的小写形式比较两个Entry。
         *
         * @param o1 类
         * @param o2 类
         * @return 返回比较结果
         */
        public int compare(Object o1, Object o2) {
            // Keys must be non-null because toString is called on them; keys that differ only in
            // case compare equal, and Collections.sort is stable, so such entries keep their map
            // iteration order.
            return ((Map.Entry) o1).getKey().toString().toLowerCase().compareTo(((Map.Entry) o2).getKey().toString().toLowerCase());
        }
    }

    /**
     * 获取记录管理器
     *
     * @return 记录记录器
     */
    @Override
    public RecordManager getRecordManager() {
        return recordManager;
    }

    @Override
    public void declareSQLEnd(String params) {
        FRLogManager.declareSQLEnd(params);
    }

    @Override
    public void releaseSession() {
        FRLogManager.releaseSession();
    }
}
