/*
 * Records one user visit (IP, user name, root role and browser) as an Insert for the fr_fsrecord
 * table. The values are fixed at construction, and createInsert writes all five columns, taking
 * the log time when the Insert is built.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

public class FSRecord extends AbstractRecord {

    public static final String TABLE_NAME = "fr_fsrecord";
    
    public static final String IP_COLUMNNAME = "ip";  //用户IP的字段
    public static final int IP_COLUMNTYPE = Types.VARCHAR;
    
    public static final String USERNAME_COLUMNNAME = "username";  //用户名的字段
    public static final int USERNAME_COLUMNTYPE = Types.VARCHAR;
    
    public static final String USERROLE_COLUMNNAME = "userrole";  //用戶根角色的字段
    public static final int USERROLE_COLUMNTYPE = Types.VARCHAR;
    
    public static final String LOGTIME_COLUMNNAME = "logtime"; //描述记录时间的字段
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;
    
    private String ip;
    
    private String username;
    
    private String userrole;
    
    private String browser; 

    public FSRecord(String ip, String username, String userrole) {
        // Without a browser value the empty string is stored, so the browser column is still
        // written.
        this(ip, username, userrole, "");
    }

    public FSRecord(String ip, String username, String userrole, String browser) {
        this.ip = ip;  //用户IP
        this.username = username;  //user name
        this.userrole = userrole;
        this.browser = browser;
    }
    
    /**
     *创建表插入
     * @return 插入语句
     */
    public Insert createInsert() {
        // The time is the moment createInsert runs, not when the record was constructed, and it is
        // passed as text in the default date-time format rather than as a Date.
        String logString = FRContext.getDefaultValues().getDateTimeFormat().format(new Date());
        
        Insert insert = new Insert(new Table(TABLE_NAME));
        insert.addColumn(IP_COLUMNNAME, IP_COLUMNTYPE, ip);  //获取当前用户的IP并存在数据库中
        insert.addColumn(USERNAME_COLUMNNAME, USERNAME_COLUMNTYPE, username);
        insert.addColumn(USERROLE_COLUMNNAME, USERROLE_COLUMNTYPE, userrole);
        // Unlike the other columns, browser has no constant, so its name and type are written
        // inline here.
        insert.addColumn("browser", Types.VARCHAR, browser);
        insert.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, logString);  //获取当前用户的logString
        return insert;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
