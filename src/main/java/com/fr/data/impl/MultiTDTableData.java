/*
 * Abstract base for table data built from several other table data referenced by name. It keeps an
 * ordered list of names without blanks or duplicates. createTableDataList resolves each name to a
 * fresh copy, trying the attached TableDataSource first and then the global datasource manager.
 * getParameters merges the parameters of the resolved tables. In XML, each name is a TDName child,
 * and a TableDataMap child can carry an inline source.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过多个TableData拼接成一个的TableData实现.
 */
public abstract class MultiTDTableData extends AbstractTableData implements TableDataSourceDependent {
	/**
	 * Set by getColumnNames, setTableDataSource or readXML. Names are resolved against it before
	 * the global manager is tried.
	 */
	private TableDataSource source;

	//加入的TableData列表.
	protected List tableDataNameList = null;

	/**
	 * 加入一个TableData.
	 *
	 * @param tdname 要加入的TableData.
	 * @return 返回加入是否成功，如果名称为空或已存在，则返回false
	 */
	public boolean addTableData(String tdname) {
		// Null, empty and whitespace-only names are refused.
		if (StringUtils.isBlank(tdname)) {
			return false;
		}

		if (this.tableDataNameList == null) {
			this.tableDataNameList = new ArrayList();
		}

		// Duplicates are detected by exact string equality.
		if (this.tableDataNameList.contains(tdname)) {
			return false;
		}

		this.tableDataNameList.add(tdname);

		return true;
	}

	/**
	 * 根据table data的源, 取得column名的数组.
	 *
	 * @param source TableDataSource
	 * @return String[]
	 */
	public String[] getColumnNames(TableDataSource source) {
		// Remembers the source first, so the superclass and later name lookups resolve against it.
		this.setTableDataSource(source);

		return super.getColumnNames(source);
	}

	/**
	 * 取得第distance个TableData的名称.
	 *
	 * @param distance TableData的位置，第一个的位置为0.
	 * @return TableData名称，如果距离不对或列表为空，则返回null
	 */
	public String getTableDataName(int distance) {
		if (distance >= 0 && this.tableDataNameList != null && distance < this.tableDataNameList.size()) {
			return (String)this.tableDataNameList.get(distance);
		}

		return null;
	}

	/**
	 * 取得TableData的数量.
	 *
	 * @return TableData数量.
	 */
	public int getTableDataCount() {
		return this.tableDataNameList == null ? 0 : this.tableDataNameList.size();
	}

	/**
	 * 从TableData列表中移除一个TableData.
	 *
	 * @param tdname 要移除的TableData名称.
	 * @return 返回移除的TableData是否位于列表中.
	 */
	public boolean removeTableData(String tdname) {
		if (tdname == null || this.tableDataNameList == null) {
			return false;
		}
		// Removes the first matching name and reports whether it was present.
		return this.tableDataNameList.remove(tdname);
	}

	public void removeAllTableData() {
		// Sets the list to null rather than emptying it: the count becomes 0, writeXML writes no
		// names, and the next add creates a new list.
		this.tableDataNameList = null;
	}

	/**
	 * 返回参数列表.
	 *
	 * @param calculator 计算器
	 * @return 参数列表（如果为空，返回zero-length数组）
	 */
	public ParameterProvider[] getParameters(Calculator calculator) {
		// Resolves every name afresh on each call, which means new copies each time. Names that
		// fail to resolve contribute nothing.
		List TableDataList = this.createTableDataList();
		List parameterList = new ArrayList();

		for (int i = 0; i < TableDataList.size(); i++) {
			TableData tabledata = (TableData)TableDataList.get(i);

			if (tabledata != null) {
				ParameterProvider[] params = tabledata.getParameters(calculator);

				for (int j = 0; j < params.length; j++) {
					parameterList.add(params[j]);
				}
			}
		}

		// Keeps table order and then each table's own order, with no merging of repeated names.
		// Every element must be a Parameter, or toArray throws ArrayStoreException.
		return (Parameter[])parameterList.toArray(new Parameter[parameterList.size()]);
	}

	/**
	 * 设置 TableDataSource.
	 *
	 * @param source TableDataSource
	 */
	public void setTableDataSource(TableDataSource source) {
		this.source = source;
	}

	/**
	 * 返回TableDataSource
	 *
	 * @return source TableDataSource
	 */
	public TableDataSource getTableDataSource() {
		return this.source;
	}

	/**
	 * 依据名称生成TableData.
	 *
	 * @param tdname 要生成的TableData.
	 * @return 返回生成的TableData.
	 */
	protected TableData createTableData(String tdname) {
		if (StringUtils.isBlank(tdname)) {
			return null;
		}

		// A local source wins over the global datasource manager.
		TableData td = this.source == null ? null : this.source.getTableData(tdname);

		if (td == null) {
			try {
				// Lookup errors are only logged, and td stays null.
				td = DataCoreUtils.getClonedTableData(DatasourceManager.getProviderInstance(), tdname);
			} catch (Exception exp) {
				FRLoggerFactory.getLogger().error(exp.getMessage(), exp);
			}
		} else {
			try {
				// Copied so the caller can change the table data without touching the source's
				// instance. A failed clone yields null.
				td = (TableData)td.clone();
			} catch (CloneNotSupportedException exp) {
				FRLoggerFactory.getLogger().error(exp.getMessage(), exp);

				td = null;
			}
		}

		return td;
	}

	/**
	 * 生成TableData列表.
	 *
	 * @return 返回生成的列表.
	 */
	protected List createTableDataList() {
		List tableDataList = new ArrayList();

		if (this.tableDataNameList != null) {
			for (int i = 0; i < this.tableDataNameList.size(); i++) {
				// The result has the same size and order as the names and may hold nulls for names
				// that did not resolve.
				tableDataList.add(this.createTableData((String)this.tableDataNameList.get(i)));
			}
		}

		return tableDataList;
	}

	/**
	 * 读取xml.
	 *
	 * @param reader XML读取.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			// TDName children add names through addTableData, so blank and duplicate names are
			// dropped.
			if ("TDName".equals(tagName)) { //单个TableData名.
				this.readNode(reader);
			} else if ("TableDataMap".equals(tagName)) {  //TableData源.
				// A TableDataMap child replaces any source already attached.
				this.source = new SimpleTableDataSource();
				this.source.readXML(reader);
			}
		}
	}

	/**
	 * 解析单个TableData名.
	 *
	 * @param reader TableData的读取.
	 */
	protected void readNode(XMLableReader reader) {
		String value = reader.getElementValue();

		if (value != null) {
			this.addTableData(value);
		}
	}

	/**
	 * 写xml.
	 *
	 * @param writer XML写.
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (this.tableDataNameList == null || this.tableDataNameList.size() <= 0) {
			;
		} else {
			for (int i = 0; i < this.tableDataNameList.size(); i++) {
				String tableDataName = (String)this.tableDataNameList.get(i);

				// Blank names are skipped, but later names keep their list index i, so the indexes
				// passed to writeNode can have gaps.
				if (StringUtils.isBlank(tableDataName)) {
					continue;
				}

				this.writeNode(writer, tableDataName, i);
			}
		}
	}

	/**
	 * 写入XML文件,并写入TableDataSource.
	 *
	 * @param writer XML写.
	 */
	public void writeXMLWithSource(XMLPrintWriter writer) {
		this.writeXML(writer);

		if (this.source != null) {
			// The source is written after the names and wrapped in XMLOPTableDataSource.
			new XMLOPTableDataSource(this.source).writeXML(writer);
		}
	}

	/**
	 * 单个TableData名xml输出.
	 *
	 * @param writer        XML写.
	 * @param tableDataName 要输出的单个tabledata名.
	 */
	protected void writeNode(XMLPrintWriter writer, String tableDataName, int index) {
		//Child Node.
		writer.startTAG("TDName").textNode(tableDataName).end();
	}

	/**
	 * equals.
	 *
	 * @param object Object
	 * @return boolean
	 */
	public boolean equals(Object object) {
		// Only the name lists are compared; the source is ignored.
		return object instanceof MultiTDTableData &&
		       ComparatorUtils.equals(this.tableDataNameList, ((MultiTDTableData)object).tableDataNameList);
	}

	/**
	 * clone方法，设置tableDataNameList，否则并不会正确的clone.
	 *
	 * @return 复制的对象
	 * @throws CloneNotSupportedException 如果不支持
	 */
	public Object clone() throws CloneNotSupportedException {
		MultiTDTableData tabledata = (MultiTDTableData)super.clone();

		//拷贝一份.
		if (this.tableDataNameList != null) {
			// A separate list, so adding or removing names on the clone does not change this
			// object.
			tabledata.tableDataNameList = new ArrayList();

			for (int i = 0; i < this.tableDataNameList.size(); i++) {
				tabledata.tableDataNameList.add(this.tableDataNameList.get(i));
			}
		}

		return tabledata;
	}

	public DataModel createDataModel(Calculator calculator, String sessionID) {
		return this.createDataModel(calculator);
	}

	public DataModel createDataModel(Calculator calculator, int reportIndex) {
		return this.createDataModel(calculator);
	}

	/**
	 * Minimal concrete source used to hold a TableDataMap read from XML.
	 */
	private static class SimpleTableDataSource extends AbstractTableDataSource {
		//doNothIng.
	}
}
