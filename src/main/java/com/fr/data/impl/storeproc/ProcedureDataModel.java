/*
 * Holds one named result of a stored-procedure call as column names plus a list of row arrays.
 * Cells are served one at a time, with range checks that throw TableDataException. Other results
 * of the same call can be attached as components; attaching them produces a shallow copy, so
 * shared instances such as EMPTY stay unchanged.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModelComponent;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 存储过程的一个结果(结果集或输出参数), 有名字, 数据全部在内存里.
 * 可以带上同一次调用的其他结果作为组成部分.
 */
public class ProcedureDataModel extends AbstractDataModel implements DataModelComponent, Cloneable {

    /**
     * Shared empty result with no columns and no rows; setDataModelComponents on it returns a
     * copy, so attaching components never alters it.
     */
    public static final ProcedureDataModel EMPTY = new ProcedureDataModel("", new String[0], new ArrayList<Object[]>());

    private String name;
    private String[] columnNames;
    private List<Object[]> rows;
    /**
     * Starts as an immutable empty map, so a model built by the constructor reports no components.
     */
    private Map<String, ProcedureDataModel> components = Collections.emptyMap();

    public ProcedureDataModel(String name, String[] columnNames, List<Object[]> rows) {
        this.name = name;
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public String getName() {
        return name;
    }

    /**
     * @param components 同一次调用的其他结果, 按"前缀_名字"
     * @return 带上这些组成部分的本结果(副本, 不改变本对象)
     */
    public ProcedureDataModel setDataModelComponents(Map<String, ProcedureDataModel> components) {
        try {
            // super.clone is shallow: the copy shares name, columnNames and rows with this model,
            // and only its components field is replaced.
            ProcedureDataModel copy = (ProcedureDataModel) super.clone();
            // A null map becomes the empty map, so a copy's getDataModelComponents never returns
            // null.
            copy.components = components == null ? Collections.<String, ProcedureDataModel>emptyMap() : components;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Map getDataModelComponents() {
        return components;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        if (columnIndex < 0 || columnIndex >= columnNames.length) {
            throw new TableDataException("Column index out of range: " + columnIndex);
        }
        return columnNames[columnIndex];
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        // Row bounds come from hasRow and column bounds from columnNames. With 2 columns, column 2
        // or -1 throws instead of indexing the array.
        if (!hasRow(rowIndex) || columnIndex < 0 || columnIndex >= columnNames.length) {
            throw new TableDataException("No cell at row " + rowIndex + ", column " + columnIndex);
        }
        return rows.get(rowIndex)[columnIndex];
    }
}
