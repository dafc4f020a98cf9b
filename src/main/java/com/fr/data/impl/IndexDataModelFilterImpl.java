/*
 * Narrows a candidate row list by looking rows up in a column index, before a condition is checked
 * row by row. The index path runs only when all of these hold: the condition is an equality
 * CommonCondition, the model is a DefaultIndexDataModel, the right side is a String, a Number or
 * an FArray of them, and the column exists. Every other case, and any index lookup error, returns
 * validRowRange unchanged.
 */
package com.fr.data.impl;

import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.general.data.TableDataException;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.script.CalculatorProvider;

import java.util.Arrays;
import java.util.BitSet;

/**
 * 默认的行预筛: "列 = 值" 的条件在带索引的数据模型上, 只留下索引里同键的行;
 * 其他情况行不变. 留下的行之后仍由条件逐行判断.
 */
public class IndexDataModelFilterImpl implements DataModelFilterProcessor {

    public int currentAPILevel() {
        return 1;
    }

    public int layerIndex() {
        return 0;
    }

    public int[] getFilterRowsByIndex(Condition condition, DataModel dataModel, int[] validRowRange, CalculatorProvider cm) {
        if (!(condition instanceof CommonCondition) || !(dataModel instanceof DefaultIndexDataModel)) {
            return validRowRange;
        }
        CommonCondition common = (CommonCondition) condition;
        if (common.getCompare() == null || common.getCompare().getOp() != Compare.EQUALS) {
            return validRowRange;
        }
        Object value = common.resolveRightValueOfCompare(cm).getValue();
        // An FArray means the column may equal any of its values; the rows for all values are
        // united in one BitSet.
        Object[] values = value instanceof FArray ? toArray((FArray) value) : new Object[]{value};
        for (Object v : values) {
            if (!(v instanceof String || v instanceof Number)) {
                return validRowRange;
            }
        }
        int column = common.findColumIndexInDataModel(dataModel);
        if (column < 0) {
            return validRowRange;
        }
        try {
            BitSet rows = new BitSet();
            for (Object v : values) {
                for (int row : ((DefaultIndexDataModel) dataModel).getRowIndexes(column, v)) {
                    rows.set(row);
                }
            }
            // A null validRowRange means every row is a candidate, so the result is the indexed
            // rows in ascending order. Otherwise candidates keep their given order when indexed:
            // range {0,3,5,7} with index rows {3,7,9} gives {3,7}.
            int[] result = new int[validRowRange == null ? rows.cardinality() : validRowRange.length];
            int count = 0;
            if (validRowRange == null) {
                for (int row = rows.nextSetBit(0); row >= 0; row = rows.nextSetBit(row + 1)) {
                    result[count++] = row;
                }
            } else {
                for (int row : validRowRange) {
                    // Negative entries are skipped because BitSet.get rejects a negative index.
                    if (row >= 0 && rows.get(row)) {
                        result[count++] = row;
                    }
                }
            }
            // result was sized for the largest possible case; this trims it to the rows found.
            return Arrays.copyOf(result, count);
        } catch (TableDataException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return validRowRange;
        }
    }

    private static Object[] toArray(FArray array) {
        Object[] values = new Object[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.elementAt(i);
        }
        return values;
    }
}
