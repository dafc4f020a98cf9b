/*
 * Holds the data source that a data set uses to look up other data sets, through a plain setter
 * and getter.
 */
package com.fr.data.impl;

import com.fr.data.TableDataSource;

/**
 * 依赖所在数据源(按名字引用其他数据集)的数据集.
 */
public interface TableDataSourceDependent {

    void setTableDataSource(TableDataSource source);

    TableDataSource getTableDataSource();
}
