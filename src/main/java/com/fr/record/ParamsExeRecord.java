/*
 * Records which parameter values a user ran a template with, as an Insert for the FR_PHISTRECORD
 * table. The three values are final and set once in the constructor. createInsert writes them
 * using the names and JDBC types held in the Columns enum, then adds a log time.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

public class ParamsExeRecord extends AbstractRecord {

	/**
	 * 数据库表名
	 */
	public static final String TABLE_NAME = "FR_PHISTRECORD";

	// 表字段
	public enum Columns {
		/**
		 * Each constant pairs a column name with its java.sql.Types code; createInsert writes
		 * TEMPLATEID, USERNAME and PGROUP.
		 */
		ID("ID", Types.INTEGER), TEMPLATEID("TEMPLATEID", Types.VARCHAR), USERNAME("USERNAME", Types.VARCHAR), PGROUP("PGROUP", Types.VARCHAR);

		private String name;
		private int type;

		private Columns(String name, int type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * 模板id
	 */
	private final String templateId;

	/**
	 * 用户名
	 */
	private final String username;

	/**
	 * 模板参数值
	 */
	private final String pgroup;

	public ParamsExeRecord(String templateId, String username, String pgroup) {
		this.templateId = templateId;
		this.username = username;
		this.pgroup = pgroup;
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	public Insert createInsert() {
		// The log time is text in the default date-time format, taken when createInsert runs, not
		// at construction.
		String logString = FRContext.getDefaultValues().getDateTimeFormat().format(new Date());

		Insert insert = new Insert(new Table(TABLE_NAME));
		insert.addColumn(Columns.TEMPLATEID.getName(), Columns.TEMPLATEID.getType(), templateId);
		insert.addColumn(Columns.USERNAME.getName(), Columns.USERNAME.getType(), username);
		insert.addColumn(Columns.PGROUP.getName(), Columns.PGROUP.getType(), pgroup);
		insert.addColumn("logtime", Types.TIMESTAMP, logString);

		return insert;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getUsername() {
		return username;
	}

	public String getPgroup() {
		return pgroup;
	}

}
