/*
 * Builds one insert row for fr_schedulerecord from the values given to the constructor, using the
 * column name constants that RecordTables also uses to define that table. createInsert returns
 * null when no log time was given. Otherwise it always writes tname, type and logtime, and adds
 * sinfo, msg, trace and detailmsg only when they are not null, leaving the others out of the
 * statement.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

public class ScheduleRecord extends AbstractRecord {

    private String templateName;
    private short type;

    private String sinfo;
    private String msg;
    private String trace;
    private Date logTime;
    private String detailMsg;

    public static final String TABLE_NAME = "fr_schedulerecord";

    public static final String TNAME_COLUMNNAME = "tname";
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;

    public static final String TYPE_COLUMNNAME = "type";
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;

    public static final String SINFO_COLUMNNAME = "sinfo";
    public static final int SINFO_COLUMNTYPE = Types.VARCHAR;

    public static final String MSG_COLUMNNAME = "msg";
    public static final int MSG_COLUMNTYPE = Types.VARCHAR;

    public static final String TRACE_COLUMNNAME = "trace";
    public static final int TRACE_COLUMNTYPE = Types.LONGVARCHAR;

    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;

    public static final String DETAILMSG_COLUMNNAME = "detailmsg";
    public static final int DETAILMSG_COLIMNTYPE = Types.VARCHAR;

    public ScheduleRecord(String templateName, short type, String sinfo,
            String msg, String trace, Date logTime, String detailMsg) {
        this.templateName = templateName;
        this.type = type;
        this.sinfo = sinfo;
        this.msg = msg;
        this.trace = trace;
        this.logTime = logTime;
        this.detailMsg = detailMsg;
    }

    public Insert createInsert() {
        // Callers must handle a null Insert; a record without a log time produces no row.
        if (logTime == null) {
            return null;
        }
        Insert insert = new Insert(new Table(TABLE_NAME));
        insert.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, templateName);
        // The short is boxed for the TINYINT column; templateName is written even if it is null.
        insert.addColumn(TYPE_COLUMNNAME, TYPE_COLUMNTYPE, new Short(type));
        // Null optional fields are left out of the statement instead of being written as null.
        if (sinfo != null)
            insert.addColumn(SINFO_COLUMNNAME, SINFO_COLUMNTYPE, sinfo);
        if (msg != null)
            insert.addColumn(MSG_COLUMNNAME, MSG_COLUMNTYPE, msg);
        if (trace != null)
            insert.addColumn(TRACE_COLUMNNAME, TRACE_COLUMNTYPE, trace);
        if (detailMsg != null)
            insert.addColumn(DETAILMSG_COLUMNNAME, DETAILMSG_COLIMNTYPE, detailMsg);
        // The Date is passed as an object, unlike SMSRecord, which formats the time into text.
        insert.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, logTime);

        return insert;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
