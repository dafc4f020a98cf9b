/*
 * Wraps a DataModel, passing every read straight through, and adds getRowIndexes to find the rows
 * whose value in a column matches a given value. The first lookup on a column scans all its rows
 * into a key-to-row-list map, which is cached per column until release. Stored cells and looked-up
 * values both go through indexKey, so they are compared the same way. The cache is guarded by
 * locking on the indexes map.
 */
package com.fr.data.index;

import com.fr.cache.list.IntList;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 包装一个数据模型, 按需给列建"值 -&gt; 行号"的索引, 用于快速找出等于某值的行.
 * 值的键: 能当数字读的按数值(1 和 "1.0" 同键), 其余按文本, null 当作空文本.
 */
public class DefaultIndexDataModel implements DataModel {

    private DataModel dataModel;
    /**
     * Maps column index to a map from value key to ascending row numbers; each column's map is
     * filled once and not changed afterwards.
     */
    private Map<Integer, Map<String, IntList>> indexes = new HashMap<Integer, Map<String, IntList>>();

    public DefaultIndexDataModel(DataModel dataModel) {
        // A null model becomes the shared empty model, so every lookup then returns no rows.
        this.dataModel = dataModel == null ? DataModel.EMPTY_DATAMODEL : dataModel;
    }

    public int getColumnCount() throws TableDataException {
        return dataModel.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return dataModel.getColumnName(columnIndex);
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return dataModel.hasRow(rowIndex);
    }

    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return dataModel.getValueAt(rowIndex, columnIndex);
    }

    public void release() throws Exception {
        synchronized (indexes) {
            // Clearing the indexes makes the next lookup on any column rebuild its index from
            // scratch.
            indexes.clear();
        }
        dataModel.release();
    }

    /**
     * @param columnIndex 列
     * @param value       值
     * @return 该列里和值同键的行, 升序
     */
    public int[] getRowIndexes(int columnIndex, Object value) throws TableDataException {
        Map<String, IntList> index;
        // Building happens under the lock so two threads never index the same column at once. The
        // lookup after the lock reads a map that is no longer written.
        synchronized (indexes) {
            index = indexes.get(columnIndex);
            if (index == null) {
                index = new HashMap<String, IntList>();
                // Rows are probed with hasRow rather than counted with getRowCount, and added in
                // increasing order, which keeps each row list ascending.
                for (int row = 0; dataModel.hasRow(row); row++) {
                    String key = indexKey(dataModel.getValueAt(row, columnIndex));
                    IntList rows = index.get(key);
                    if (rows == null) {
                        rows = new IntList();
                        index.put(key, rows);
                    }
                    rows.add(row);
                }
                indexes.put(columnIndex, index);
            }
        }
        IntList rows = index.get(indexKey(value));
        // A value that matches no row gives an empty array, never null.
        return rows == null ? new int[0] : rows.toArray();
    }

    private static String indexKey(Object value) {
        String text = value == null ? "" : value.toString();
        try {
            // Numeric text is normalised: 1, "1.0" and " 1.00 " all give "1", and 100 gives "100"
            // because toPlainString avoids the 1E+2 form. Null and empty text fail to parse and
            // give "".
            return new BigDecimal(text.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            // Non-numeric text is kept as is and untrimmed, so "a" and "a " are different keys.
            return text;
        }
    }
}
