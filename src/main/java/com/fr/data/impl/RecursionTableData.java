/*
 * Turns a flat data set, whose rows carry their own mark and their parent's mark, into one with
 * the hierarchy spelled out. createDataModel finds the original data set by name through
 * NameTableData.resolve and copies all its rows into memory. It then maps each mark to its parent
 * mark and walks that map to give every row its path from the root. The returned model serves the
 * copied cells plus one generated column per level, so it does not depend on the original model,
 * which is released right away.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 树数据集: 把"标记列 + 父标记列"形式的数据集展开成层次, 在原有列后加 FR_GEN_0, FR_GEN_1...
 * FR_GEN_i 是该行在第 i 层(根为第0层)的祖先的标记值, 超出该行深度的为 null.
 * XML: &lt;RecursionAttr originalTableDataName= markFields= parentmarkFields=/&gt;
 */
public class RecursionTableData extends AbstractTableData {

    public static final String GEN_PREFIX = "FR_GEN_";

    private String originalTableDataName;
    private String markFields;
    private String parentmarkFields;

    public RecursionTableData() {
    }

    private TableData original(Calculator calculator) {
        return NameTableData.resolve(this, calculator, originalTableDataName);
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        TableData td = original(calculator);
        return td == null ? new ParameterProvider[0] : td.getParameters(calculator);
    }

    public DataModel createDataModel(Calculator calculator) {
        TableData td = original(calculator);
        if (td == null) {
            return DataModel.EMPTY_DATAMODEL;
        }
        DataModel model = td.createDataModel(calculator);
        try {
            return expand(model);
        } catch (TableDataException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            // A missing column or a read error is logged and becomes an empty model instead of an
            // exception for the caller.
            return DataModel.EMPTY_DATAMODEL;
        } finally {
            DataCoreUtils.release(model);
        }
    }

    private DataModel expand(DataModel model) throws TableDataException {
        int columnCount = model.getColumnCount();
        int mark = -1;
        int parent = -1;
        final List<String> names = new ArrayList<String>();
        for (int c = 0; c < columnCount; c++) {
            String name = model.getColumnName(c);
            names.add(name);
            // If several columns match, the last one wins, since each match overwrites the index.
            if (ComparatorUtils.tableDataColumnNameEquals(name, markFields)) {
                mark = c;
            }
            if (ComparatorUtils.tableDataColumnNameEquals(name, parentmarkFields)) {
                parent = c;
            }
        }
        if (mark < 0 || parent < 0) {
            throw new TableDataException("Column not found: " + markFields + ", " + parentmarkFields);
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        Map<Object, Object> parents = new HashMap<Object, Object>();
        for (int r = 0; model.hasRow(r); r++) {
            Object[] row = new Object[columnCount];
            for (int c = 0; c < columnCount; c++) {
                row[c] = model.getValueAt(r, c);
            }
            rows.add(row);
            // If two rows share a mark, the walk sees the later row's parent.
            parents.put(row[mark], row[parent]);
        }
        final List<List<Object>> paths = new ArrayList<List<Object>>();
        int depth = 0;
        for (Object[] row : rows) {
            List<Object> path = new ArrayList<Object>();
            Set<Object> seen = new HashSet<Object>();
            Object id = row[mark];
            // The walk starts at the row's own mark and prepends each step, so the path runs from
            // root to the row itself. It stops at a null mark, at a parent value that is no row's
            // mark, or at a mark already met, which ends cycles. Rows (1,null), (2,1), (3,2) give
            // row 3 the path [1,2,3]; rows (1,2), (2,1) give row 1 the path [2,1].
            while (id != null && parents.containsKey(id) && seen.add(id)) {
                path.add(0, id);
                id = parents.get(id);
            }
            paths.add(path);
            // depth is the longest path, so there is one FR_GEN column per level of the deepest
            // row; no rows, or only null marks, add none.
            depth = Math.max(depth, path.size());
        }
        for (int i = 0; i < depth; i++) {
            names.add(GEN_PREFIX + i);
        }
        final List<Object[]> data = rows;
        final int originalCount = columnCount;
        return new AbstractDataModel() {
            public int getColumnCount() {
                return names.size();
            }

            public String getColumnName(int columnIndex) throws TableDataException {
                if (columnIndex < 0 || columnIndex >= names.size()) {
                    throw new TableDataException("Column index out of range: " + columnIndex);
                }
                return names.get(columnIndex);
            }

            public int getRowCount() {
                return data.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
                if (!hasRow(rowIndex) || columnIndex < 0 || columnIndex >= names.size()) {
                    throw new TableDataException("No cell at row " + rowIndex + ", column " + columnIndex);
                }
                if (columnIndex < originalCount) {
                    return data.get(rowIndex)[columnIndex];
                }
                List<Object> path = paths.get(rowIndex);
                int level = columnIndex - originalCount;
                // Rows shallower than depth read null in the deeper FR_GEN columns: with depth 3,
                // the row marked 1 above gives 1, null, null.
                return level < path.size() ? path.get(level) : null;
            }
        };
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "RecursionAttr".equals(reader.getTagName())) {
            originalTableDataName = reader.getAttrAsString("originalTableDataName", null);
            markFields = reader.getAttrAsString("markFields", null);
            parentmarkFields = reader.getAttrAsString("parentmarkFields", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("RecursionAttr");
        if (originalTableDataName != null) {
            writer.attr("originalTableDataName", originalTableDataName);
        }
        if (markFields != null) {
            writer.attr("markFields", markFields);
        }
        if (parentmarkFields != null) {
            writer.attr("parentmarkFields", parentmarkFields);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof RecursionTableData
                && ComparatorUtils.equals(((RecursionTableData) obj).originalTableDataName, originalTableDataName)
                && ComparatorUtils.equals(((RecursionTableData) obj).markFields, markFields)
                && ComparatorUtils.equals(((RecursionTableData) obj).parentmarkFields, parentmarkFields);
    }

    public int hashCode() {
        // Hashes only the data set name, which equals also compares.
        return originalTableDataName == null ? 0 : originalTableDataName.hashCode();
    }
}
