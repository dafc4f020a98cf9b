/*
 * Builds Connection objects, either from a class name read from XML or from JDBC settings.
 */
package com.fr.data.impl;

import com.fr.data.pool.DBCPConnectionPoolAttr;

/**
 * 建立数据连接.
 */
public class ConnectionFactory {

    private ConnectionFactory() {
    }

    /**
     * XML中class属性给出的连接类型; 旧的简写名字(如DBConnection)在这里认出, 其他返回null,
     * 由读取者按类名自己创建.
     */
    public static Connection readDatabaseFromXML(String className) {
        if (className == null) {
            return null;
        }
        // Only the simple class name is compared, so a.b.DBConnection still matches. For a name
        // without a dot, lastIndexOf gives -1 and the whole string is kept.
        String name = className.substring(className.lastIndexOf('.') + 1);
        if ("DBConnection".equals(name) || "JDBCDatabase".equals(name) || "JDBCDatabaseConnection".equals(name)) {
            return new JDBCDatabaseConnection();
        }
        if ("NameDatabase".equals(name) || "NameDatabaseConnection".equals(name)) {
            return new NameDatabaseConnection();
        }
        return null;
    }

    /**
     * 用驱动、URL、用户与密码建一个带连接池的JDBC连接.
     */
    public static Connection createDatabase(String driver, String url, String user, String password, DBCPConnectionPoolAttr attr) {
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection(driver, url, user, password);
        // The pool attributes are set after construction, and a null attr is passed to the setter
        // as given.
        connection.setDbcpAttr(attr);
        return connection;
    }
}
