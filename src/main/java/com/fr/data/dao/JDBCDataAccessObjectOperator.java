/*
 * Creates the tables for object mappings on one data connection by passing them to a dialect
 * chosen from the JDBC connection and the driver name.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;

/**
 * 在一个数据连接上存取对象; 先由连接的方言建好对象的表.
 */
public class JDBCDataAccessObjectOperator {

    private Connection database;

    public JDBCDataAccessObjectOperator(Connection database) {
        this.database = database;
    }

    /**
     * 建好还不存在的表及其外键.
     */
    public void initTables(ObjectMappingTable[] tables) throws Exception {
        java.sql.Connection conn = database.createConnection();
        try {
            DialectFactory.generateDialect(conn, database.getDriver()).initTables(this, conn, tables);
        } finally {
            // The connection opened here is closed even when table creation throws.
            DBUtils.closeConnection(conn);
        }
    }
}
