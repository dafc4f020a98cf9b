package com.fr.data;

import com.fr.base.TableData;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * 按名字存放数据集的数据源(比如一张模板的数据集).
 */
public interface TableDataSource extends XMLable {

    /**
     * 计算器里存放当前数据源的键
     */
    CalculatorKey KEY = CalculatorKey.createKey("TableDataSource");

    /**
     * @param tableDataName 数据集名
     * @return 数据集, 没有时为 null
     */
    TableData getTableData(String tableDataName);

    /**
     * @return 数据集名的迭代器
     */
    Iterator getTableDataNameIterator();
}
