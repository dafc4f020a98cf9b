/*
 * Keeps named table data in two parallel lists, where the name at index i belongs to the table
 * data at index i; every add, replace, rename and remove keeps them in step. getTableData looks in
 * these lists first and otherwise falls back to DataCoreUtils.existsName. readXML rebuilds the
 * lists from a TableDataMap element, and writeXML emits that element only when at least one name
 * is stored. A stored-procedure entry whose table data cannot be read is instead instantiated and
 * registered with DatasourceManager.
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.base.TableDataNameObserver;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.impl.TableDataSourceDependent;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表数据集对象，抽象类
 *
 */
public abstract class AbstractTableDataSource implements TableDataSource, TableDataNameObserver {

    /**
     * Tag of the element wrapping all entries, used by both readXML and writeXML.
     */
    public static final String XML_TAG = "TableDataMap";
    /**
     * Parallel to tableDataList; putTableData replaces the entry of a name it already finds rather
     * than appending a second one.
     */
    protected List tableDataNameList = new ArrayList();
    protected List tableDataList = new ArrayList();

    public AbstractTableDataSource() {
    }

    /**
     * 字典表数据集中 表数据名的迭代器,用于遍历
     *
     * @return 返回字典表数据集的迭代器
     */
    public Iterator getTableDataNameIterator() {
        return this.tableDataNameList.iterator();
    }


    /**
     * get table data by tableDataName
     *
     * @param tableDataName 表数据名
     * @return 表数据
     */
    public TableData getTableData(String tableDataName) {
        TableData tableData = null;

        // A local entry wins over the DataCoreUtils lookup, which runs only when no local name
        // matches.
        if ((tableData = isEmptyTableData(tableDataName)) == null) {
            tableData = DataCoreUtils.existsName(tableDataName, this);
        }

        return tableData;
    }


    /**
     * 按名称查找本数据集中的表数据
     *
     * @param tableDataName 表数据名
     * @return 存在则返回对应的表数据, 否则返回 null。
     */
    public TableData isEmptyTableData(String tableDataName) {
        // indexOf compares with equals; putTableData and renameTableData never store a null name,
        // so a null lookup returns null.
        int index = this.tableDataNameList.indexOf(tableDataName);

        return index != -1 ? (TableData) this.tableDataList.get(index) : null;
    }


    /**
     * put table data
     *
     * @param tableDataName 表数据名
     * @param tableData     表数据
     */
    public void putTableData(String tableDataName, TableData tableData) {

        // A null name is ignored, so entries read from XML without a name attribute are dropped.
        if (tableDataName == null) {
            return;
        }

        int index = this.tableDataNameList.indexOf(tableDataName);

        // Passing null table data acts as removal; for example, putting null under the name at
        // index 2 removes index 2 from both lists and shifts later entries down by one.
        if (tableData == null) {
            if (index != -1) {
                this.tableDataNameList.remove(index);
                this.tableDataList.remove(index);
            }
        } else {
            // An existing name keeps its position and only its table data is replaced; a new name
            // is appended to both lists, so insertion order is also the iteration and XML order.
            if (index != -1) {
                this.tableDataList.set(index, tableData);
            } else {
                this.tableDataNameList.add(tableDataName);
                this.tableDataList.add(tableData);
            }
        }
    }

    /**
     * 重命名表数据
     *
     * @param oldTableDataName 表数据名
     * @param newTableDataName 新的表数据名
     * @return 是否重命名成功
     */
    public boolean renameTableData(String oldTableDataName, String newTableDataName) {
        if (newTableDataName == null || oldTableDataName == null) {
            return false;
        }
        // Renaming to the same name reports false, as does an old name that is not present.
        if (ComparatorUtils.equals(oldTableDataName, newTableDataName)) {
            return false;
        }
        int index = this.tableDataNameList.indexOf(oldTableDataName);

        if (index != -1) {
            // Only the name list changes; the table data stays at the same index.
            this.tableDataNameList.set(index, newTableDataName);
            return true;
        }

        return false;
    }


    /**
     * remove table data
     *
     * @param tableDataName 表数据名
     */
    public void removeTableData(String tableDataName) {
        if (tableDataName == null) {
            return;
        }

        int index = this.tableDataNameList.indexOf(tableDataName);

        if (index != -1) {
            // Both lists drop the same index so they stay aligned.
            this.tableDataNameList.remove(index);
            this.tableDataList.remove(index);
        }
    }


    /**
     * 清空字典表数据映射对象的所有数据
     */
    public void clearAllTableData() {
        this.tableDataNameList.clear();
        this.tableDataList.clear();
    }


    /**
     * 读取 xml
     *
     * @param reader 读取规则
     */
    public void readXML(XMLableReader reader) {
        // Only a child TableDataMap element is handled; any other tag leaves the current entries
        // untouched.
        if (reader.isChildNode() && reader.getTagName().equals(XML_TAG)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Reaching the map element's attributes clears all entries, so children read
                    // after that replace the previous contents instead of merging with them.
                    if (reader.isAttr()) {
                        clearAllTableData();
                    }

                    if (reader.isChildNode()) {
                        String tableDataName = reader.getAttrAsString("name", null);
                        // The wrapper holds its TableData one level down; the wrapper's name is
                        // copied to a final local so the inner callback can use it.
                        if ("NameTableData".equals(reader.getTagName())) {//兼容一下
                            final String name = tableDataName;
                            reader.readXMLObject(new XMLReadable() {
                                public void readXML(XMLableReader reader) {
                                    // Inside a wrapper only TableData children are read; other
                                    // child tags are skipped.
                                    if (reader.getTagName().equals("TableData")) {
                                        TableData td = TableDataXmlUtils.readXMLTableData(reader);
                                        putTableData(name, td);
                                    }
                                }
                            });
                        } else {
                            // Here the child element itself is the table data; dealWithTableData
                            // runs first so a data-source link or procedure registration happens
                            // even when td is null and putTableData then leaves the name out.
                            TableData td = TableDataXmlUtils.readXMLTableData(reader);
                            dealWithTableData(td, reader, tableDataName);
                            putTableData(tableDataName, td);
                        }
                    }
                }
            });

        }
    }

    /**
     * The procedure path runs only when td is null and the element's class attribute names
     * StoreProcedure; in every other case td, if it depends on a data source, is pointed at this
     * one and the method returns.
     */
    private void dealWithTableData(TableData td, XMLableReader reader, String tableDataName) {
        if (td != null || !ComparatorUtils.equals(reader.getAttrAsString("class", null), "com.fr.data.impl.storeproc.StoreProcedure")) {
            if (td instanceof TableDataSourceDependent) {
                ((TableDataSourceDependent) td).setTableDataSource(this);
            }
            return;
        }

        StoreProcedure sp = null;

        try {
            // Instantiation failures are logged and leave sp null, which ends at the return below
            // with nothing registered.
            sp = (StoreProcedure) reader.getAttrAsClass().newInstance();
        } catch (InstantiationException ex) {
            FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
        } catch (IllegalAccessException ex) {
            FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
        } catch (ClassNotFoundException ex) {
            FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }

        // Without an instance there is nothing to read or register.
        if (sp == null) {
            if (td instanceof TableDataSourceDependent) {
                ((TableDataSourceDependent) td).setTableDataSource(this);
            }
            return;
        }

        // sp reads the rest of the same element itself; the map entry stays absent because the
        // caller then puts null under tableDataName.
        reader.readXMLObject(sp);
        DatasourceManager.getProviderInstance().putProcedure(tableDataName + "from655", sp);//存储过程以表数据名加后缀的名称存放
    }

    /**
     * 写 xml
     *
     * @param writer 写入
     */
    public void writeXML(XMLPrintWriter writer) {
        Iterator it = getTableDataNameIterator();
        // An empty source writes nothing at all.
        if (it.hasNext()) {
            writer.startTAG(XML_TAG);
            while (it.hasNext()) {
                String name = (String) it.next();
                // Each name comes from the local list, so getTableData finds it there and never
                // reaches the DataCoreUtils lookup.
                TableData td = getTableData(name);
                TableDataXmlUtils.writeXMLTableData(writer, td, name);
            }
            writer.end();
        }
    }


    /**
     * 复制
     *
     * @return 复制的表数据集对象
     * @throws CloneNotSupportedException 不支持异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the list references, so both lists are replaced: names are
        // copied as they are and each table data is cloned, leaving the copy unaffected by later
        // puts and removes on this source.
        AbstractTableDataSource ads = (AbstractTableDataSource) super.clone();

        List nl = new ArrayList();
        nl.addAll(this.tableDataNameList);
        ads.tableDataNameList = nl;

        List dl = new ArrayList();

        for (int i = 0; i < this.tableDataList.size(); i++) {
            dl.add(((TableData) this.tableDataList.get(i)).clone());
        }

        ads.tableDataList = dl;

        return ads;
    }


    /**
     * 复制
     *
     * @param ads 数据集对象
     */
    protected void copyDataSourceAttr(AbstractTableDataSource ads) {
        // maybe use clone method can get a better performance
        ads.tableDataList = this.tableDataList;
        // Unlike clone, this hands the same two list objects to ads, so later changes through
        // either source show in both.
        ads.tableDataNameList = this.tableDataNameList;
    }


    /**
     * 判断是否相等
     *
     * @param obj object
     * @return bool 判断结果
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object obj) {

        // Names and table data are compared in list order, so the same entries inserted in a
        // different order are not equal.
        return obj instanceof AbstractTableDataSource
                && ComparatorUtils.equals(this.tableDataNameList, ((AbstractTableDataSource) obj).tableDataNameList)
                && ComparatorUtils.equals(this.tableDataList, ((AbstractTableDataSource) obj).tableDataList);
    }

}
