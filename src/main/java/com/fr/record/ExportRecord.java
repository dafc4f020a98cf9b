/*
 * Export record that keeps the NTTRecord row layout and sends the built Insert to the fr_exprecord
 * table through getTableName.
 */
package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;

/**
 * 导出表的记录类。
 */

public class ExportRecord extends NTTRecord {

    public static final String TABLE_NAME = "fr_exprecord";
    
    public ExportRecord(String templateName, DeclareRecordType type, ExecuteInfo execuInfo){
        super(templateName, type, execuInfo);
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
