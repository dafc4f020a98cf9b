/*
 * Base data model that decides whether a row exists from getRowCount and has nothing to release.
 */
package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * 数据模型的基类: 行是否存在由行数决定, 没有要释放的资源.
 */
public abstract class AbstractDataModel implements DataModel {

    public boolean hasRow(int rowIndex) throws TableDataException {
        // With 3 rows, indexes 0 to 2 exist, while -1 and 3 do not.
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    public void release() throws Exception {
    }
}
