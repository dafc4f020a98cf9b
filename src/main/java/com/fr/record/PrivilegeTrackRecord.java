/*
 * Logs one privilege change as an Insert for the fr_pri_track_record table, given a relation id,
 * relation type, target type and optional detail text. createInsert always writes the id, both
 * types and the time, and adds detail only when it is non-null.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

/**
 * 权限管理的日志记录器
 */

public class PrivilegeTrackRecord extends AbstractRecord {

	public static final String TABLE_NAME = "fr_pri_track_record";
	
	public static final String RELATION_ID_COLUMNNAME = "relationid";
	public static final int RELATION_ID_COLUMNTYPE = Types.INTEGER;
	private long relationID;
	
	public static final String RELATION_TYPE_COLUMNNAME = "relationtype";
	public static final int RELATION_TYPE_COLUMNTYPE = Types.TINYINT;
	private short relationType;
	
	public static final String TARGET_TYPE_COLUMNNAME = "targettype";
	public static final int TARGET_TYPE_COLUMNTYPE = Types.TINYINT;
	private short targetType;
	
	public static final String DETAIL_COLUMNNAME = "detail";
	public static final int DETAIL_COLUMNTYPE = Types.LONGVARCHAR;
	private String detail;
	
	public static final String LOGTIME_COLUMNNAME = "logtime"; //描述记录时间的字段
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;
    private Date logTime;
    
	public PrivilegeTrackRecord(long relationID, short relationType, short targetType, String detail){
		this.relationID = relationID;
		this.relationType = relationType;
		this.targetType = targetType;
		this.detail = detail;
		// The time is captured when the record is constructed, so a record built earlier and
		// inserted later keeps its creation time.
		this.logTime = new Date();
	}
	
    public Insert createInsert() {
		Insert insert = new Insert(new Table(TABLE_NAME));
        // The long id is autoboxed to a Long, while the two short types below are boxed as Short
        // for their TINYINT columns.
        insert.addColumn(RELATION_ID_COLUMNNAME, RELATION_ID_COLUMNTYPE, relationID);  
        insert.addColumn(RELATION_TYPE_COLUMNNAME, RELATION_TYPE_COLUMNTYPE, new Short(relationType));  
        insert.addColumn(TARGET_TYPE_COLUMNNAME, TARGET_TYPE_COLUMNTYPE, new Short(targetType));  

        if (detail != null) {  //详细信息
            insert.addColumn(DETAIL_COLUMNNAME, DETAIL_COLUMNTYPE, detail);
        }
        
        insert.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, logTime);  //记录时间
        return insert;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
