package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.general.Record;

/**
 * Recordable 接口用于实现不同日志类型, 其中每中日志管理有自己的表名.
 */
public interface Recordable extends Record {

	/**
	 * Returns the insert for this record's table. It may return null, as in ScheduleRecord.
	 */
	public Insert createInsert();

	/**
	 * Returns the name of the table this record is written to.
	 */
	public String getTableName();
}
