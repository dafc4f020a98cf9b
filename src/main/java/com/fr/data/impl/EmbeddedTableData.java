/*
 * Holds a fixed table, a list of column names plus a list of value rows, inside the object itself.
 * embedify fills one by copying the columns and up to a given number of rows out of another data
 * set's model. createDataModel serves those lists as a read-only model. readXML and writeXML store
 * them as Column tags followed by one RowData block. The model reads the instance's lists on every
 * call, so later changes made through readXML show up in a model created earlier.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置数据集: 列名和各行的值存在模板里.
 * XML: &lt;Column name=.../&gt;..., &lt;RowData&gt;&lt;Row&gt;&lt;O&gt;值&lt;/O&gt;...&lt;/Row&gt;...&lt;/RowData&gt;
 */
public class EmbeddedTableData extends AbstractTableData {

    /**
     * Position in this list is the column index used by the model and by every row.
     */
    private List<String> columnNames = new ArrayList<String>();
    private List<List<Object>> rows = new ArrayList<List<Object>>();

    public EmbeddedTableData() {
    }

    /**
     * 算出数据集的数据, 存为内置数据集
     *
     * @param tableData  数据集
     * @param calculator 计算器
     * @param rowCount   最多取的行数, 负数表示全部
     * @return 内置数据集
     * @throws TableDataException 取数出错
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator, int rowCount) throws TableDataException {
        EmbeddedTableData etd = new EmbeddedTableData();
        // A null source gives an empty instance with no columns and no rows instead of an error.
        if (tableData == null) {
            return etd;
        }
        DataModel model = tableData.createDataModel(calculator);
        try {
            int columnCount = model.getColumnCount();
            for (int c = 0; c < columnCount; c++) {
                etd.columnNames.add(model.getColumnName(c));
            }
            // Stops at the cap or at the model's last row, whichever comes first. With rowCount 2
            // only rows 0 and 1 are copied; with 0 only column names are kept; with -1 rows are
            // copied until hasRow is false.
            for (int r = 0; (rowCount < 0 || r < rowCount) && model.hasRow(r); r++) {
                List<Object> row = new ArrayList<Object>(columnCount);
                for (int c = 0; c < columnCount; c++) {
                    row.add(model.getValueAt(r, c));
                }
                etd.rows.add(row);
            }
        } finally {
            // Released in finally so the source model is freed even when a read throws; every
            // value needed is already copied into etd.
            DataCoreUtils.release(model);
        }
        return etd;
    }

    public DataModel createDataModel(Calculator calculator) {
        return new AbstractDataModel() {
            public int getColumnCount() {
                return columnNames.size();
            }

            public String getColumnName(int columnIndex) throws TableDataException {
                if (columnIndex < 0 || columnIndex >= columnNames.size()) {
                    throw new TableDataException("Column index out of range: " + columnIndex);
                }
                return columnNames.get(columnIndex);
            }

            public int getRowCount() {
                return rows.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
                // Row bounds go through hasRow; a column outside the names fails even if a stored
                // row is longer.
                if (!hasRow(rowIndex) || columnIndex < 0 || columnIndex >= columnNames.size()) {
                    throw new TableDataException("No cell at row " + rowIndex + ", column " + columnIndex);
                }
                List<Object> row = rows.get(rowIndex);
                // Rows read from XML may hold fewer O tags than there are columns, so missing
                // cells read as null instead of throwing.
                return columnIndex < row.size() ? row.get(columnIndex) : null;
            }
        };
    }

    public void readXML(XMLableReader reader) {
        // Attributes come at the start of the element, so both lists are emptied once before its
        // child tags append to them.
        if (reader.isAttr()) {
            columnNames.clear();
            rows.clear();
        }
        if (!reader.isChildNode()) {
            return;
        }
        if ("Column".equals(reader.getTagName())) {
            // Each Column tag appends, so column order follows tag order; a tag without name gives
            // an empty column name.
            columnNames.add(reader.getAttrAsString("name", ""));
        } else if ("RowData".equals(reader.getTagName())) {
            // Rows are replaced, not merged, if several RowData blocks occur.
            rows.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Row".equals(reader.getTagName())) {
                        final List<Object> row = new ArrayList<Object>();
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                                    // Each O child becomes one cell in tag order; other tags
                                    // inside a Row are ignored.
                                    row.add(GeneralXMLTools.readObject(reader, true));
                                }
                            }
                        });
                        rows.add(row);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (String name : columnNames) {
            writer.startTAG("Column").attr("name", name).end();
        }
        writer.startTAG("RowData");
        for (List<Object> row : rows) {
            writer.startTAG("Row");
            for (Object value : row) {
                GeneralXMLTools.writeObject(writer, value);
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        EmbeddedTableData cloned = (EmbeddedTableData) super.clone();
        // The lists are copied so editing the clone leaves this instance alone, but both share the
        // same cell objects.
        cloned.columnNames = new ArrayList<String>(columnNames);
        cloned.rows = new ArrayList<List<Object>>();
        for (List<Object> row : rows) {
            cloned.rows.add(new ArrayList<Object>(row));
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof EmbeddedTableData && ((EmbeddedTableData) obj).columnNames.equals(columnNames)
                && ((EmbeddedTableData) obj).rows.equals(rows);
    }

    public int hashCode() {
        // Uses only column names, which equals also compares, so equal objects get equal hash
        // codes.
        return columnNames.hashCode();
    }
}
