package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;

/**
 * 表数据, 可以看做是对 EmbDataModel 分离出 计算引擎的包装
 *
 */
public abstract class AbstractTableData extends AbstractParameterTableData {

    public AbstractTableData() {
    }

    /**
     * 创建数据模型
     *
     * @param c 计算器
     * @return 返回数据模型
     */
    @Override
    public DataModel createDataModel(Calculator c) {
        // The processed parameters go on a new instance of the runtime class, so this object's own
        // parameters stay as they were; subclasses need an accessible no-argument constructor.
        AbstractTableData data = null;

        try {
            data = this.getClass().newInstance();
        } catch (Exception ex) {
            FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
            // If instantiation fails, the error is logged and an empty model is returned instead
            // of throwing.
            return DataModel.EMPTY_DATAMODEL;
        }

        data.parameters = super.processParameters(c);

        return new EmbDataModel(data);
    }

    /**
     * 返回列数
     *
     * @return 返回列数
     */
    public abstract int getColumnCount() throws TableDataException;


    /**
     * 返回指定列的列名
     *
     * @param columnIndex 指定列索引
     * @return 返回指定列的列名
     */
    public abstract String getColumnName(int columnIndex) throws TableDataException;


    /**
     * 检查指定行索引的所在行是否存在，行索引从0开始
     *
     * @param rowIndex 指定行索引
     * @return 返回指定行是否存在
     * @throws TableDataException 获取数据时异常
     */
    public boolean hasRow(int rowIndex) throws TableDataException {
        // Example: with 3 rows, indexes 0 to 2 exist; -1 and 3 do not.
        return rowIndex >= 0 && rowIndex < this.getRowCount();
    }

    /**
     * 表数据的行数
     *
     * @return 返回表数据的行数
     */
    public abstract int getRowCount() throws TableDataException;


    /**
     * 获取指定行列的值，行列索引从0开始
     *
     * @param columnIndex 指定列索引
     * @param rowIndex    指定行索
     * @return 返回指定行列的值
     */
    public abstract Object getValueAt(int rowIndex, int columnIndex);

    public void release() throws Exception {

    }

    /**
     * 判断是否相等
     *
     * @param obj object
     * @return bool 判断结果
     */
    public boolean equals(Object obj) {
        // Adds only a type check on top of the superclass comparison.
        return super.equals(obj) && obj instanceof AbstractTableData;
    }

    /**
     * 嵌入型dataModel
     *
     */
    private static class EmbDataModel extends AbstractDataModel implements DataModel {

        private AbstractTableData tabledata = null;

        private EmbDataModel(AbstractTableData tabledata) {
            this.tabledata = tabledata;
        }

        /**
         * 返回列数
         *
         * @return 返回列数
         */
        public int getColumnCount() throws TableDataException {
            return tabledata.getColumnCount();
        }


        /**
         * 返回指定列的列名
         *
         * @param columnIndex 指定列索引
         * @return 返回指定列的列名
         */
        public String getColumnName(int columnIndex) throws TableDataException {
            return tabledata.getColumnName(columnIndex);
        }

        /**
         * 表数据的行数
         *
         * @return 返回表数据的行数
         */
        public int getRowCount() throws TableDataException {
            return tabledata.getRowCount();
        }


        /**
         * 获取指定行列的值，行列索引从0开始
         *
         * @param columnIndex 指定列索引
         * @param rowIndex    指定行索
         * @return 返回指定行列的值
         */
        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            return tabledata.getValueAt(rowIndex, columnIndex);
        }

        @Override
        public boolean hasRow(int rowIndex) throws TableDataException {
            return tabledata.hasRow(rowIndex);
        }

        @Override
        public void release() throws Exception {
            this.tabledata.release();
        }
    }
}
