/*
 * Stands for another data set chosen by name at run time. Every call to getParameters or
 * createDataModel looks the name up again through resolve and delegates to what it finds. When
 * nothing is found it gives no parameters and an empty model.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 按名字引用另一个数据集: 先在计算器的数据源里找, 再找服务器数据集. XML: &lt;Name&gt;名字&lt;/Name&gt;.
 */
public class NameTableData extends AbstractTableData {

    private String name;

    public NameTableData() {
    }

    /**
     * @param user 引用者, 找到的是它自己时当作没找到
     * @return 计算器的数据源里的数据集name, 没有时为服务器数据集name
     */
    static TableData resolve(TableData user, Calculator calculator, String name) {
        TableData td = null;
        // The calculator's TableDataSource is searched first, so a data set of that name there
        // hides a server data set with the same name.
        TableDataSource source = calculator == null ? null : (TableDataSource) calculator.getAttribute(TableDataSource.KEY);
        if (source != null) {
            td = source.getTableData(name);
        }
        if (td == null) {
            td = DatasourceManager.getProviderInstance().getTableData(name);
        }
        // Finding the caller itself counts as not found, so an instance whose name leads back to
        // itself gets an empty model instead of calling itself again.
        return td == user ? null : td;
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        TableData td = resolve(this, calculator, name);
        return td == null ? new ParameterProvider[0] : td.getParameters(calculator);
    }

    public DataModel createDataModel(Calculator calculator) {
        TableData td = resolve(this, calculator, name);
        return td == null ? DataModel.EMPTY_DATAMODEL : td.createDataModel(calculator, name);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
            this.name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null name writes no Name tag, and reading such XML back leaves the name null.
        if (name != null) {
            writer.startTAG("Name").textNode(name).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof NameTableData && ComparatorUtils.equals(((NameTableData) obj).name, name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
