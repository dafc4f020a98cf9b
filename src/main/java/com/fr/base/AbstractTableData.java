/*
 * Gives data sets their defaults: no parameters, a named model built the same way as the unnamed
 * one, and a plain clone. Column names are found by building a whole model in a fresh calculator
 * that can see the given data source.
 */
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

/**
 * 数据集的基类.
 */
public abstract class AbstractTableData implements TableData {

    public ParameterProvider[] getParameters(Calculator calculator) {
        return new ParameterProvider[0];
    }

    public DataModel createDataModel(Calculator calculator, String name) {
        return createDataModel(calculator);
    }

    /**
     * 取列名, 同名的数据集从 source 里找
     *
     * @param source 数据集所在的数据源
     * @return 列名, 出错时为空数组
     */
    public String[] getColumnNames(TableDataSource source) {
        // The fresh calculator holds only the source under TableDataSource.KEY, so a data set that
        // refers to others by name finds them there.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, source);
        // A failure here is thrown, because this call is outside the try; only reading the columns
        // falls back to an empty array.
        DataModel model = createDataModel(calculator);
        try {
            String[] names = new String[model.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = model.getColumnName(i);
            }
            return names;
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return new String[0];
        } finally {
            // The model is released in every case, also after a failed read.
            DataCoreUtils.release(model);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
