/*
 * Connection that stands for a connection registered by name in the global datasource manager and
 * forwards most calls to it. The target is looked up on first use and cached in a transient field.
 * Reading a new name from XML clears the cache, so the next call resolves the new name. Equality,
 * hashing, toString and XML use only the name.
 */
package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.List;

/**
 * 封装Database数据库的引用信息.
 * 可以根据此引用去获取需要的数据库信息.
 */
public class NameDatabaseConnection implements Connection, Serializable {
	/**
	 * 数据库的名称.
	 */
	private String name = null;

	/**
	 * Not serialized. After deserialization it is null and is looked up again on the next
	 * forwarded call.
	 */
	protected transient Connection _database = null;

	public NameDatabaseConnection() {
	}

	/**
	 * 通过数据库名称来封装数据库.
	 *
	 * @param name 数据库名称
	 */
	public NameDatabaseConnection(String name) {
		this.name = name;
	}

	/**
	 * 获取数据库的名称.
	 *
	 * @return 数据库名称.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 创建数据库.
	 *
	 * @return 返回创建的数据库.
	 */
	protected Connection createDatabase() {
		// When no connection has that name, a RuntimeException carrying the localized message and
		// the name is thrown. Nothing is cached in that case, so later calls look it up again.
		if (this._database == null) {
			Connection db = DatasourceManager.getProviderInstance().getConnection(this.getName());

			if (db == null) {
				throw new RuntimeException(
						InterProviderFactory.getProvider().getLocText("FR-Engine_Can_not_find_Data_Connection") + ":" + this.name);
			} else {
				this._database = db;
			}
		}

		return this._database;
	}

	public String getOriginalCharsetName() {
		return this.createDatabase().getOriginalCharsetName();
	}

	public void setOriginalCharsetName(String originalCharsetName) {
		// Setters change the resolved target connection; this reference stores only the name.
		this.createDatabase().setOriginalCharsetName(originalCharsetName);
	}

	public String getNewCharsetName() {
		return this.createDatabase().getNewCharsetName();
	}

    public String getDriver() {
        return this.createDatabase().getDriver();
    }

	public void setNewCharsetName(String _newCharsetName) {
		this.createDatabase().setNewCharsetName(_newCharsetName);
	}

	/**
	 * 测试连接是否有效, 无效时抛出异常.
	 */
	public void testConnection() throws Exception {
		this.createDatabase().testConnection();
	}

	/**
	 * 获取连接
	 *
	 * @return 连接
	 */
	public java.sql.Connection createConnection() throws Exception {
		return this.createDatabase().createConnection();
	}

	@Override
	public void addConnection(List<String> list, String s, Class<? extends Connection>[] cs) {
		this.createDatabase().addConnection(list, s, cs);
	}

	/**
	 * Needs no lookup; only the localized success or failure text is built.
	 */
	public String connectMessage(boolean success) {
		if (success) {
			return InterProviderFactory.getProvider().getLocText("Datasource-Connection_successfully") + "!";
		} else {
			return InterProviderFactory.getProvider().getLocText("Datasource-Connection_failed") + "!";
		}
	}

	public String feature() {
		return this.createDatabase().feature();
	}

    public JSONObject toJSONObject() throws JSONException{
        return this.createDatabase().toJSONObject();
    }

	/**
	 * 是否有schema, 由引用的数据库决定.
	 *
	 * @return 引用的数据库的结果.
	 */
	public boolean hasSchema() {
		return this.createDatabase().hasSchema();
	}

	/**
	 * 获取该对象的哈希值.
	 *
	 * @return 该对象的哈希值.
	 */
	public int hashCode() {
		// A null name hashes to 0, matching equals, which compares names null-safely.
		if (this.name != null) {
			return this.name.hashCode();
		}

		return 0;
	}

	/**
	 * 判断两个NameDatabaseConnection是否相等.
	 * <p>当类型相同且封装的变量相等的时候返回为true.
	 *
	 * @param obj 要参加比较的对象.
	 * @return 相等返回为true, 否则返回为false.
	 */
	public boolean equals(Object obj) {
		return obj instanceof NameDatabaseConnection &&
		       ComparatorUtils.equals(this.getName(), ((NameDatabaseConnection)obj).getName());
	}

	/**
	 * 返回该对象的描述.
	 *
	 * @return 字符串形式的描述.
	 */
	public String toString() {
		return "[" + this.getName() + " Database]";
	}

	/**
	 * 从XML中读取数据库名称.
	 *
	 * @param reader XML读取器.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("DatabaseName".equals(reader.getTagName())) {
				String value = reader.getElementValue();
				if (value != null) {
					this.name = value;
					// The cache is dropped so a later call resolves the newly read name instead of
					// the old target.
					this._database = null;
				}
			}
		}
	}

	/*
		取得类xml的自定义内容，输入到指定的xml流中。
	*/
	public void writeXML(XMLPrintWriter writer) {
		// A null name writes nothing, so reading the XML back leaves the name null.
		if (this.getName() != null) {
			writer.startTAG("DatabaseName").textNode(this.getName()).end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
