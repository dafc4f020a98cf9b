/*
 * Declares the logging contract used through FRLoggerFactory. It covers leveled messages with
 * optional exceptions, server-level info and error variants, and SQL end notices. It also covers
 * per-session logger registration and record retrieval keyed by a session id, and scheduled-task
 * and sapSyn messages with an optional attach string. Handler and appender management, level
 * control, thread-local text and close complete it. DEFAULT is the no-op provider that the factory
 * starts with.
 */
package com.fr.log;

import com.fr.general.RecordManager;

import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;

public interface FRLoggerProvider {


    /**
     * An anonymous subclass that overrides nothing, so every call behaves as in
     * AbstractFRLoggerProvider: it discards messages and returns empty or OFF defaults.
     */
    public static final FRLoggerProvider DEFAULT = new AbstractFRLoggerProvider() {

    };

    /**
     * 记录日志
     * @param level
     * @param msg
     */
    void log(Level level, String msg);

    /**
     * 记录msg和异常
     * @param level
     * @param msg
     * @param thrown
     */
    void log(Level level, String msg, Throwable thrown);

    /**
     * 记录debug
     * @param message
     */
    void debug(String message);

    /**
     * 记录普通信息
     * @param message
     */
    void info(String message);

    /**
     * 记录信息
     * @param message
     */
    public void infoWithServerLevel(String message);


    /**
     * 记录错误
     * @param message
     */
    void error(String message);

    /**
     * 记录错误和异常一起记录
     * @param message
     * @param e
     */
    void error(String message, Throwable e);

    /**
     * 记录日志
     * @param message
     */
    public void errorWithServerLevel(String message);


    /**
     * 记录日志
     * @param message
     * @param e
     */
    public void errorWithServerLevel(String message, Throwable e);

    /**
     * 检查日志是否loggable
     * @param level
     * @return
     */
    public boolean isLoggable(Level level);

    /**
     * sql相关日志
     * @param message
     */
    public void declareSQLEnd(String message);

    /**
     * Pairs with getThreadLocal, which in the base class always returns an empty string.
     */
    public void setThreadLocal(String threadText);

    public void releaseSession();

    public void closeRecord();

    public Map getDurationParaMap();

    public void scheduleInfo(String name, String msg);

    public void scheduleError(String name, String msg, Throwable e);

    public void scheduleInfo(String name, String msg, String attach);

    public void scheduleError(String name, String msg, Throwable e, String attach);

    public void sapSynInfo(String name, String msg);

    public void sapSynInfo(String name, String msg, String attach);

    public void sapSynError(String name, String msg, Throwable e);

    public void sapSynError(String name, String msg, Throwable e, String attach);

    public RecordManager getRecordManager();

    /**
     * Starts the per-session group that unRegistLogger, clearPrintedLogRecords and
     * getUserLogRecords take by the same session id.
     */
    public void registLoggger(String sessionID);

    /**
     * The base class answers this from getRecordManager().isOK().
     */
    public boolean isRecordOK();

    public void unRegistLogger(String sessionID);

    public void clearPrintedLogRecords(String sessionID);

    public List getUserLogRecords(String sessionID);

    public void addLogHandler(Handler handler);

    public void addLogAppender(LogHandler logHandler);

    public void removeLogAppender(String name);

    /**
     * The base class forwards this to the two-argument form with isSet false.
     */
    public void setLogLevel(Level level);

    public void setLogLevel(Level level, boolean isSet);

    public Level getLogLevel();

    public String getLogName();

    public String getThreadLocal();

    public void close();
}
