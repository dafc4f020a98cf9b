/*
 * Base for a module's set of tables. The subclass fills the list lazily on the first
 * generatorModuleTables call, and then each TableObject's createTable runs in list order on the
 * given connection.
 */
package com.fr.data.core.db.tableObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个模块的全部表.
 */
public abstract class AbstractModuleTables {

    protected List<TableObject> tableObjectList = new ArrayList<TableObject>();

    /**
     * 把模块的表加进tableObjectList.
     */
    protected abstract void initTableObjectList();

    /**
     * 建好模块中还不存在的表; 一张表建不成时抛出, 后面的表不再建.
     */
    public void generatorModuleTables(Connection conn) throws Exception {
        // If initialisation adds nothing, it is tried again on the next call.
        if (tableObjectList.isEmpty()) {
            initTableObjectList();
        }
        for (TableObject tableObject : tableObjectList) {
            tableObject.createTable(conn);
        }
    }
}
