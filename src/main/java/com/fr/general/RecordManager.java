/*
 * Contract for storing operation, error, execute, export, print and schedule records. Every record
 * method may throw, and EMPTY serves where there is no store.
 */
package com.fr.general;

/**
 * Stores operation, error and schedule records (e.g. in the log database).
 */
public interface RecordManager {

    /**
     * Records nothing; isOK is false.
     */
    RecordManager EMPTY = new NoRecordManager();

    boolean isOK();

    void recordFSInfo(String user, String tag, String result) throws Exception;

    void recordPRIInfo(long userId, short type, short result, String content) throws Exception;

    void recordErrorInfo(String source, short subType, String page, String error, String trace) throws Exception;

    /**
     * Differs from recordAccessNoExecuteInfo only by the DeclareRecordType passed, EXECUTE (mark
     * 0) or ACCESS_NO_EXECUTE (mark 1).
     */
    void recordExecuteInfo(String username, DeclareRecordType type, ExecuteInfo executeInfo) throws Exception;

    void recordAccessNoExecuteInfo(String username, DeclareRecordType type, ExecuteInfo executeInfo) throws Exception;

    /**
     * Besides the EXPORT type (mark 2), it takes the template name, a time and a uuid.
     */
    void recordExportInfo(String username, String tplName, DeclareRecordType type, long time, String uuid) throws Exception;

    void recordPrintInfo(String username, String tplName, DeclareRecordType type) throws Exception;

    void recordInfo(Record record) throws Exception;

    void recordScheduleInfo(String task, short type, String trigger, String status, String content, String trace) throws Exception;
}
