package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;

/**
 * Record that describe what should write into the database when a Preview and Print action occurs.
 */
public class PrintRecord extends NTRecord{

	public static final String TABLE_NAME = "fr_ptrecord";
	
	//if a print action occurs, then this is the initial constructed function        
    public PrintRecord(String templateName, DeclareRecordType type, ExecuteInfo execuInfo){ 
        // Uses NTRecord's columns only, without the time, SQL, memory and browser columns of
        // NTTRecord.
        super(templateName, type, execuInfo);
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
