package com.fr.base;

/**
 * 数据集改名时要跟着改的对象.
 */
public interface TableDataNameObserver {

    /**
     * @return 是否改了
     */
    boolean renameTableData(String oldTableDataName, String newTableDataName);
}
