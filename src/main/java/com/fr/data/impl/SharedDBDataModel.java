/*
 * Wraps an AbstractDBDataModel that several readers use and forwards every read to it unchanged.
 * release calls the shared model's unregister with this wrapper instead of releasing the shared
 * model.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

/**
 * 共用一个缓存的 SQL 数据模型; 释放时只是不再共用它.
 */
public class SharedDBDataModel extends AbstractDataModel {

    private AbstractDBDataModel shared;

    public SharedDBDataModel(AbstractDBDataModel shared) {
        this.shared = shared;
    }

    public int getColumnCount() throws TableDataException {
        return shared.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return shared.getColumnName(columnIndex);
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return shared.hasRow(rowIndex);
    }

    public int getRowCount() throws TableDataException {
        return shared.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return shared.getValueAt(rowIndex, columnIndex);
    }

    public void release() throws Exception {
        shared.unregister(this);
    }
}
