/*
 * Template execution record that keeps the NTTRecord row layout and only names its target table,
 * fr_exerecord, through getTableName.
 */
package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;

/**
 * 模板参数执行情况的记录类。
 */
public class ExecuteRecord extends NTTRecord {

    public static final String TABLE_NAME = "fr_exerecord";
    
    public ExecuteRecord(String templateName, DeclareRecordType type, ExecuteInfo execuInfo){
        super(templateName, type, execuInfo);        
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
