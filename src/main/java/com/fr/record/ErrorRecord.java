/*
 * Holds one error event (template name, error type, system info, message, stack trace and time)
 * and turns it into an Insert for the fr_errrecord table. createInsert builds a row only when a
 * log time is set. It always writes the template name, type and time, and adds the info, message
 * and trace columns only when they are non-null. addMsgInfo shortens a long message before adding
 * it, and getTableName reports the same table the Insert targets.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.stable.StringUtils;

import java.sql.Types;
import java.util.Date;

/**
 * 记录错误日志的类
 */

public class ErrorRecord extends AbstractRecord{
    
    private String templateName;
    
    private short type;
    
    private String sinfo;
    
    private String msg;
    
    //trace字段使用长文本类型存储
    private String trace;
    
    private Date logTime;
    
    public static final String TABLE_NAME = "fr_errrecord";
    
    public static final String TNAME_COLUMNNAME = "tname"; //描述模板名称的字段
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;
    
    public static final String TYPE_COLUMNNAME = "type";  //描述错误类型的字段
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;
    
    public static final String SINFO_COLUMNNAME = "sinfo"; //描述硬件信息的字段
    public static final int SINFO_COLUMNTYPE = Types.VARCHAR;
    
    public static final String MSG_COLUMNNAME = "msg";  //描述错误信息的字段
    public static final int MSG_COLUMNTYPE = Types.VARCHAR;
    
    public static final String TRACE_COLUMNNAME = "trace";  //描述异常信息的字段
    public static final int TRACE_COLUMNTYPE = Types.LONGVARCHAR;
    
    public static final String LOGTIME_COLUMNNAME = "logtime"; //描述记录时间的字段
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;
    
    protected static final int MAX_MSG_SIZE = 1023; //错误信息的最大长度
    
    public ErrorRecord(String templateName, short type, String sinfo, String msg, String trace, Date logTime) {
        this.templateName = templateName;
        this.type = type;
        this.sinfo = sinfo;
        this.msg = msg;
        this.trace = trace;
        this.logTime = logTime;
    }

    public Insert createInsert() {
        // Without a log time no row is built and null is returned, so callers must handle a null
        // Insert.
        if (logTime == null) {
            return null;
        }
		Insert insert = new Insert(new Table(TABLE_NAME));
        insert.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, templateName);  //模板名称
        // The short type is boxed as a Short to match the TINYINT column.
        insert.addColumn(TYPE_COLUMNNAME, TYPE_COLUMNTYPE, new Short(type));  //错误类型

        if (sinfo != null) {
            insert.addColumn(SINFO_COLUMNNAME, SINFO_COLUMNTYPE, sinfo);
        }
        if (msg != null) {  //获取异常信息
        	addMsgInfo(msg, insert);
        }
        if (trace != null) {  //获取堆栈信息
            insert.addColumn(TRACE_COLUMNNAME, TRACE_COLUMNTYPE, trace);
        }
        
        insert.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, logTime);  //记录时间
        return insert;
    }
    
    private void addMsgInfo(String msg, Insert insert) {
    	// A message whose length StringUtils.getLength reports above 1023 is cut by substring(0,
    	// 1022) to its first 1022 characters; a message of exactly 1023 characters is kept whole.
    	if (StringUtils.getLength(msg) > MAX_MSG_SIZE) {
    		msg = msg.substring(0, MAX_MSG_SIZE - 1);
    	}
    	
    	insert.addColumn(MSG_COLUMNNAME, MSG_COLUMNTYPE, msg);
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
