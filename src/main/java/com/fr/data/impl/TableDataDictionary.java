/*
 * Builds dictionary entries, each a pair of an actual value and a display value, from two columns
 * of a data set. Every lookup calls entries, which creates the data set's model and resolves both
 * columns. It then picks rows through the inherited condition if one is set, copies the pairs into
 * a list and releases the model. Nothing is cached between calls. get and both entrys methods hand
 * that list to CustomDictionary for lookup and paging.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDict;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据集字典: 数据集的一列是实际值, 另一列是显示值; 有条件时只用满足条件的行.
 * XML: &lt;TableData class=...&gt;, &lt;KeyColumn columnName=|ci=/&gt;, &lt;ValueColumn .../&gt;
 */
public class TableDataDictionary extends AbstractDict {

    private TableData tableData;
    private TableDataColumn keyColumn;
    private TableDataColumn valueColumn;

    public TableDataDictionary() {
    }

    private List<MV> entries(Calculator ca) {
        List<MV> list = new ArrayList<MV>();
        // A missing part gives an empty dictionary instead of an error; so does a column that
        // resolves to no index below.
        if (tableData == null || keyColumn == null || valueColumn == null) {
            return list;
        }
        DataModel model = tableData.createDataModel(ca);
        try {
            int key = keyColumn.getColumnIndex(model, ca);
            int view = valueColumn.getColumnIndex(model, ca);
            if (key < 0 || view < 0) {
                return list;
            }
            // A null result means all rows; otherwise only the returned row indexes are used, in
            // the order given.
            int[] rows = condition == null ? null : condition.evalTableData(model, null, 0, ca);
            if (rows == null) {
                for (int r = 0; model.hasRow(r); r++) {
                    list.add(new MV(model.getValueAt(r, key), model.getValueAt(r, view)));
                }
            } else {
                for (int r : rows) {
                    list.add(new MV(model.getValueAt(r, key), model.getValueAt(r, view)));
                }
            }
        } catch (TableDataException e) {
            // A read error is logged and entries keeps the pairs gathered before it, so a failure
            // can give a partial dictionary.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            DataCoreUtils.release(model);
        }
        return list;
    }

    public Object get(Object data, Calculator ca) {
        return CustomDictionary.find(entries(ca), data);
    }

    public Iterator entrys(Calculator ca) {
        return entries(ca).iterator();
    }

    public Iterator entrys(Calculator ca, int from, int to) {
        return CustomDictionary.range(entries(ca), from, to);
    }

    public void readXML(XMLableReader reader) {
        // The base class reads the inherited part of the XML before this class looks for its own
        // three tags.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("TableData".equals(tagName)) {
                tableData = TableDataXmlUtils.readXMLTableData(reader);
            } else if ("KeyColumn".equals(tagName)) {
                keyColumn = TableDataColumn.readXML(reader);
            } else if ("ValueColumn".equals(tagName)) {
                valueColumn = TableDataColumn.readXML(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        TableDataXmlUtils.writeXMLTableData(writer, tableData);
        if (keyColumn != null) {
            writer.startTAG("KeyColumn");
            TableDataColumn.writeXML(writer, keyColumn);
            writer.end();
        }
        if (valueColumn != null) {
            writer.startTAG("ValueColumn");
            TableDataColumn.writeXML(writer, valueColumn);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        TableDataDictionary cloned = (TableDataDictionary) super.clone();
        // Each present part is cloned so the copy can be edited without changing this dictionary.
        if (tableData != null) {
            cloned.tableData = (TableData) tableData.clone();
        }
        if (keyColumn != null) {
            cloned.keyColumn = (TableDataColumn) keyColumn.clone();
        }
        if (valueColumn != null) {
            cloned.valueColumn = (TableDataColumn) valueColumn.clone();
        }
        return cloned;
    }
}
