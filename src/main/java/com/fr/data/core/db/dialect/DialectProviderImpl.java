/*
 * Singleton that resolves a Dialect from a connection, a JDBC driver class name or a configured
 * data connection name. Dialects are cached, one instance per dialect class and one DefaultDialect
 * per product name, so repeated lookups return the same object. Lookups try the driver prefix
 * first and then the product name from connection metadata. SQL and connection errors along the
 * way are logged and answered with the default dialect.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.DBUtils;
import com.fr.file.DatasourceManager;
import com.fr.log.FRLoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DialectFactory按名字加载的方言提供者: HSQLDB用HSQLDialect, 其他数据库用通用的DefaultDialect.
 */
public class DialectProviderImpl implements DialectProvider {

    private static final DialectProviderImpl INSTANCE = new DialectProviderImpl();

    private final ConcurrentHashMap<Class<? extends Dialect>, Dialect> byClass = new ConcurrentHashMap<Class<? extends Dialect>, Dialect>();
    /**
     * Cache of DefaultDialect instances keyed by reported product name, for example "Oracle".
     */
    private final Map<String, Dialect> byProduct = new ConcurrentHashMap<String, Dialect>();

    private DialectProviderImpl() {
    }

    public static DialectProvider getInstance() {
        return INSTANCE;
    }

    public Dialect getDialectByClass(Class<? extends Dialect> clazz) {
        Dialect dialect = byClass.get(clazz);
        if (dialect == null) {
            try {
                // The class needs an accessible no-argument constructor. Any failure to create it
                // becomes an IllegalArgumentException naming the class.
                dialect = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot create dialect " + clazz.getName(), e);
            }
            // If another thread stored an instance first, that instance is kept and returned, so
            // all callers share one dialect per class.
            Dialect old = byClass.putIfAbsent(clazz, dialect);
            dialect = old == null ? dialect : old;
        }
        return dialect;
    }

    public Dialect getDefaultDialect() {
        return getDialectByClass(DefaultDialect.class);
    }

    /**
     * 按连接的数据库产品名给出方言; 连接为空或读不到元数据时给默认方言.
     */
    public Dialect generateDialect(Connection con) {
        if (con == null) {
            return getDefaultDialect();
        }
        try {
            return byProductName(con.getMetaData().getDatabaseProductName());
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return getDefaultDialect();
        }
    }

    private Dialect byProductName(String product) {
        // A connection that reports no product name gets the default dialect.
        if (product == null) {
            return getDefaultDialect();
        }
        // Upper-casing with Locale.ENGLISH keeps the prefix test independent of the default
        // locale. "HSQL Database Engine" therefore maps to the shared HSQLDialect.
        if (product.toUpperCase(Locale.ENGLISH).startsWith("HSQL")) {
            return getDialectByClass(HSQLDialect.class);
        }
        Dialect dialect = byProduct.get(product);
        if (dialect == null) {
            // Every other product gets its own DefaultDialect, built with the product name and
            // cached under it.
            dialect = new DefaultDialect(product);
            byProduct.put(product, dialect);
        }
        return dialect;
    }

    /**
     * 先按驱动认方言, 认不出时看连接.
     */
    public Dialect generateDialect(Connection con, String driver) {
        Dialect dialect = try2GenerateDialectByDriver(driver);
        return dialect != null ? dialect : generateDialect(con);
    }

    /**
     * 按名字给方言: 名字是数据连接的名字时给这个连接的数据库的方言,
     * 否则是方言名(hsql或default); 都不是时给默认方言.
     */
    public Dialect getDialectByName(String name) {
        // A null name skips the data-source lookup entirely.
        com.fr.data.impl.Connection database = name == null ? null : DatasourceManager.getProviderInstance().getConnection(name);
        if (database != null) {
            Dialect dialect = try2GenerateDialectByDriver(database.getDriver());
            if (dialect != null) {
                return dialect;
            }
            Connection conn = null;
            try {
                // The connection is opened only to read product metadata. It is handed to
                // closeConnection in finally, on both the return path and the error path.
                conn = database.createConnection();
                return generateDialect(conn);
            } catch (Exception e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
                return getDefaultDialect();
            } finally {
                DBUtils.closeConnection(conn);
            }
        }
        // The name is not a configured connection, so it is read as a dialect name: "hsql" or
        // "HSQLDB" give HSQLDialect, and "default" or anything else gives the default dialect.
        if (name != null && name.toUpperCase(Locale.ENGLISH).startsWith("HSQL")) {
            return getDialectByClass(HSQLDialect.class);
        }
        return getDefaultDialect();
    }

    /**
     * 认得的驱动(HSQLDB, Oracle)给出方言, 其他返回null.
     */
    public Dialect try2GenerateDialectByDriver(String driver) {
        if (driver == null) {
            return null;
        }
        if (driver.startsWith("org.hsqldb.")) {
            return getDialectByClass(HSQLDialect.class);
        }
        if (driver.startsWith("oracle.jdbc.")) {
            // Oracle has no class of its own here. It shares the DefaultDialect cached under
            // "Oracle" with connections whose metadata reports that product name.
            return byProductName("Oracle");
        }
        return null;
    }
}
