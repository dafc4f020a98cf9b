/*
 * Extends the template operation row with execution time, SQL text, JVM memory and browser.
 * createInsert first lets NTRecord build the shared columns and then appends these four. When the
 * template name is blank it returns the parent's null unchanged.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.stable.StringUtils;

import java.sql.Types;

public abstract class NTTRecord extends NTRecord {
    
    public static final String TIME_COLUMNNAME = "time";  //操作耗时的字段
    public static final int TIME_COLUMNTYPE = Types.INTEGER;

    public static final String SQL_COLUMNNAME = "sql";  //执行的SQL语句的字段
    public static final int SQL_COLUMNTYPE = Types.LONGVARCHAR;
    
    public static final String BROWSER_COLUMNNAME = "browser";
    public static final int BROWSER_COLUMNTYPE = Types.VARCHAR;
    
    public static final String MEMORY_COLUMNNAME = "memory";//当期JVM内存
    public static final int MEMORY_COLUMNTYPE = Types.NUMERIC;
    
    public NTTRecord (String templateName, DeclareRecordType type, ExecuteInfo execuInfo){
        super(templateName, type, execuInfo);
    }

    public Insert createInsert() {
        Insert insert = super.createInsert();
        
        ExecuteInfo executeInfo = getExecuteInfo();
        if (insert != null) {
            insert.addColumn(TIME_COLUMNNAME, TIME_COLUMNTYPE,
                    new Long(executeInfo.getExecuteTime()));
            addSQLInfo(executeInfo, insert);
            insert.addColumn(MEMORY_COLUMNNAME, MEMORY_COLUMNTYPE, executeInfo.getMemory());

            // The duration parameter map is read again here, and browser is added only when that
            // map holds the key.
            insertFromMapSource(getDurationParaMap(), BROWSER_COLUMNNAME, BROWSER_COLUMNTYPE, insert);
        }

        return insert;
    }
    
    private void addSQLInfo(ExecuteInfo info, Insert insert) {
        String sql = info.getSqlInfo();
        // SQL longer than 10240 characters is cut to its first 10240; shorter SQL is written as
        // is, and the column is added in both cases.
        if (StringUtils.getLength(sql) > MAX_SQL_SIZE) {
            sql = sql.substring(0, MAX_SQL_SIZE);
        }
        
        insert.addColumn(SQL_COLUMNNAME, SQL_COLUMNTYPE, sql);
    }    
}
