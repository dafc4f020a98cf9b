/*
 * Builds the row that records how often functions were used, as an Insert for the
 * fr_functionrecord table; one shared instance makes the statement and leaves running it to the
 * caller.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

/**
 * 功能使用次数记录, 写入fr_functionrecord表.
 */
public class FunctionRecord {

    public static final String TABLE_NAME = "fr_functionrecord";

    private static final FunctionRecord INSTANCE = new FunctionRecord();

    private FunctionRecord() {
    }

    public static FunctionRecord getInstance() {
        return INSTANCE;
    }

    /**
     * @param func    各功能的使用次数(JSON)
     * @param logTime 记录时间
     */
    public Insert createInsert(String func, Date logTime) {
        Insert insert = new Insert(new Table(TABLE_NAME));
        // func is bound as LONGVARCHAR and logTime as TIMESTAMP; the Insert only describes the row
        // until a caller runs it.
        insert.addColumn("func", Types.LONGVARCHAR, func);
        insert.addColumn("logtime", Types.TIMESTAMP, logTime);
        return insert;
    }
}
