/*
 * Contract for obtaining a dialect by dialect class, from a live connection, from a connection
 * plus a driver class name, by name, or as the default.
 */
package com.fr.data.core.db.dialect;

import java.sql.Connection;

/**
 * 为DialectFactory给出方言. 实现类是DialectProviderImpl, 由DialectFactory按名字加载.
 */
public interface DialectProvider {

    Dialect getDialectByClass(Class<? extends Dialect> clazz);

    Dialect getDefaultDialect();

    Dialect generateDialect(Connection con);

    Dialect generateDialect(Connection con, String driver);

    Dialect getDialectByName(String name);

    Dialect try2GenerateDialectByDriver(String driver);
}
