package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据集: 给出参数, 由计算器算出数据模型.
 */
public interface TableData extends XMLable {

    /**
     * 空数据集, 写入 XML 的类名是 TableData$1, 读回时还是它
     */
    TableData EMPTY_TABLEDATA = new AbstractTableData() {
        // The calculator is ignored, and the same empty model is always returned.
        public DataModel createDataModel(Calculator calculator) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        // The object holds no state, so clone returns the object itself and the empty table data
        // stays a single instance.
        public Object clone() {
            return this;
        }
    };

    /**
     * @param calculator 计算器
     * @return 数据集的参数
     */
    ParameterProvider[] getParameters(Calculator calculator);

    DataModel createDataModel(Calculator calculator);

    /**
     * @param calculator 计算器
     * @param name       数据集在调用处的名字
     * @return 数据模型
     */
    DataModel createDataModel(Calculator calculator, String name);

    Object clone() throws CloneNotSupportedException;
}
