/*
 * Exposes the stored content of a MultiFieldParameter as a table. The data model selects the
 * parameter's column from table FR_T_ plus the upper-cased process name, optionally limited to one
 * row by an auto-increment column. It then parses the first result's text as a JSON array. Each
 * array element becomes a row, and each field name of the parameter becomes a column. The database
 * comes from the platform configuration, or from an embedded database when none is configured, and
 * is cached statically.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.general.ManagerFactory;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;

/**
 * 多字段
 *
 */
public class MultiFieldTableData extends AbstractTableData {
	private MultiFieldParameter multiPara;

	/**
	 * -1 together with a null autoIncParaName means no where clause is added.
	 */
	private int id = -1;
	private String autoIncParaName; //自增长ID

	public MultiFieldTableData(MultiFieldParameter multiPara) {
		this(multiPara, null, -1);
	}

	public MultiFieldTableData(MultiFieldParameter multiPara, String autoIncParaName, int id) {
		this.multiPara = multiPara;
		this.autoIncParaName = autoIncParaName;
		this.id = id;
	}

	public DataModel createDataModel(Calculator calculator) {
		return new MultiFieldDataModel();
	}

	/**
	 * The authority id is ignored.
	 */
	public DataModel createDataModel(Calculator calculator, String authorityId) {
		return this.createDataModel(calculator);
	}

	/**
	 * The task id is ignored.
	 */
	public DataModel createDataModel(Calculator calculator, int taskId) {
		return this.createDataModel(calculator);
	}

	public Parameter[] getParameters(Calculator calculator) {
		return new Parameter[0]; //没有参数
	}

	/**
	 * Nothing is read or written; the table is rebuilt only from the constructor arguments.
	 */
	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	/**
	 * 复制
	 *
	 * @return 复制的同时multiPara也要复制
	 * @throws CloneNotSupportedException 不支持复制异常
	 */
	public Object clone() throws CloneNotSupportedException {
		MultiFieldTableData td = (MultiFieldTableData)super.clone();

		// Deep-copies multiPara, so editing the clone's parameter leaves this one unchanged.
		td.multiPara = (MultiFieldParameter)this.multiPara.clone();
		return td;
	}

	private Connection createConnection() {
		return PlatformDB4MultiFieldData.getDB();
	}

	private String createSqlString() {
		// For example, name "info", process "order", autoIncParaName "rid" and id 5 give "select
		// info from FR_T_ORDER where rid=5". The values are concatenated straight into the SQL
		// text.
		return "select " +
		       this.multiPara.getName() +
		       " from FR_T_" +
		       this.multiPara.getProcessName().toUpperCase() +
		       (this.autoIncParaName!=null && this.id != -1 ? " where " + this.autoIncParaName + "=" + this.id : "");
	}

	/**
	 * 平台数据库
	 */
	private static class PlatformDB4MultiFieldData {
		/**
		 * Shared by every instance. It is resolved lazily on first use and then reused.
		 */
		private static Connection db = null;

		public static Connection getDB() {
			if (db == null) {
				refreshDB();
			}

			return db;
		}

		private static synchronized void refreshDB() {
			db = ManagerFactory.getConfigProvider().getPlatformConnection();
			if (db == null) {
				// Falls back to the embedded database when the platform has no connection.
				db = DBUtils.getEmbeddedDB("finedb", 2);
			}
		}
	}

	/**
	 * 多字段数据模型
	 */
	private class MultiFieldDataModel extends AbstractDBDataModel {

		private JSONArray ja;
		private String[] names;

		public MultiFieldDataModel() {
			super(MultiFieldTableData.this.createConnection(), MultiFieldTableData.this.createSqlString());
		}

		/**
		 * 初始化行值状态
		 */
		protected void initRowValueStatus() {
			// The order of the field names fixes the column order.
			this.names = (String[])MultiFieldTableData.this.multiPara.getAllFiledName().toArray(new String[0]);

			try {
				// Only the first result row is read; any further rows are ignored.
				if (resultSet.next()) {
					String content = resultSet.getString(1);

					// Line breaks become <br/> before parsing, so string values come out with
					// <br/> where the stored text had newlines.
					this.ja = JSONFactory.createJSON(JSON.ARRAY, content.replaceAll("\n", "<br/>"));
				}
			} catch (Exception e) {
				// Any failure here leaves an empty table, including a null column value or
				// malformed JSON.
				this.ja = JSONFactory.createJSON(JSON.ARRAY);
			}

			// 没有查询到记录时也按空数组处理
			if (this.ja == null) {
				this.ja = JSONFactory.createJSON(JSON.ARRAY);
			}

			int length = this.names.length;
			this.columnInformations = new ColumnInformation[length];

			for (int i = 0; i < length; i++) {
				// Every column is typed as a 255-wide CHAR string, whatever the JSON holds.
				this.columnInformations[i] = new ColumnInformation(this.names[i], Types.CHAR, "String", 255);
			}
		}

		public int getRowCount() throws TableDataException {
			return this.ja.length();
		}

		public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
			if (hasRow(rowIndex)) {
				try {
					JSONObject jo = (JSONObject)this.ja.get(rowIndex);

					// Looks up the JSON key equal to the column name. A missing key raises
					// JSONException, and the cell becomes null.
					return jo.getString(this.columnInformations[columnIndex].getColumnName());
				} catch (JSONException e) {
					return null;
				}
			}

			return null;
		}
	}
}
