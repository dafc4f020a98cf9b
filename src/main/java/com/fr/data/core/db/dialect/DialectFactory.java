/*
 * Holds the process-wide DialectProvider and routes every dialect lookup to it. The static block
 * loads DialectProviderImpl by reflection, calls its getInstance and registers the result; any
 * failure there is only logged, leaving the provider null. Each public lookup calls checkProvider
 * first, so these lookups throw a RuntimeException until a non-null provider is registered.
 */
package com.fr.data.core.db.dialect;

import com.fr.general.GeneralUtils;
import com.fr.log.FRLoggerFactory;

import java.lang.reflect.Method;
import java.sql.Connection;

/**
 * 方言工厂
 *
 */
public class DialectFactory {

    /**
     * Shared static state; the last non-null provider passed to registerDialectProvider replaces
     * any earlier one.
     */
    private static DialectProvider provider = null;

    static {
        String className = "com.fr.data.core.db.dialect.DialectProviderImpl";
        try {
            Class<?> dialectProviderClass = Class.forName(className);
            Method methodRegister = dialectProviderClass.getDeclaredMethod("getInstance");
            // Invoking with a null receiver calls getInstance as a static method, and the returned
            // object is cast to DialectProvider.
            DialectProvider dialectProvider = (DialectProvider) methodRegister.invoke(null);
            registerDialectProvider(dialectProvider);
        } catch (Throwable e) {
            // Catches Throwable, so even class-loading errors are logged instead of failing class
            // initialization; provider then stays null.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 根据Class取得Dialect.
     */
    public static Dialect getDialectByClass(Class<? extends Dialect> clazz) {
        checkProvider();
        return provider.getDialectByClass(clazz);
    }

    /**
     * 生产指定的Dialect.
     *
     * @return Dialect 方言实现对象.
     */
    public static Dialect generateDialect(Class<? extends Dialect> clazz) {
        // An alias for getDialectByClass with the same checks and result.
        return getDialectByClass(clazz);
    }

    /**
     * 根据Class名取得Dialect.
     */
    public static Dialect getDialectByClassName(String clazzName) {
        checkProvider();
        try {
            // checkProvider runs before the try, so a missing provider still throws; inside the
            // try, any failure to load or resolve the class falls back to the provider's default
            // dialect.
            return getDialectByClass((Class<? extends Dialect>) GeneralUtils.classForName(clazzName));
        } catch (Throwable e) {
            return provider.getDefaultDialect();
        }
    }

    private static void checkProvider() {
        if (provider == null) {
            throw new RuntimeException(
                    "Dialect not Found!!! Please Use \"DialectFactory\" register a DialectProvider");
        }
    }

    /**
     * 注册数据方言解析器
     *
     * @param p 数据方言解析器
     */
    public static void registerDialectProvider(DialectProvider p) {
        // A null argument is ignored, so it cannot clear a registered provider.
        if (p != null) {
            provider = p;
            FRLoggerFactory.getLogger().info("DialectProvider:" + provider.getClass().getName() + " registered");
        }
    }

    /**
     * 获取默认的数据库方言
     *
     * @return 数据库方言
     */
    public static Dialect getDefaultDialect() {
        checkProvider();
        return provider.getDefaultDialect();
    }

    /**
     * 生成数据库方言
     *
     * @param con Connection
     * @return 数据库方言
     */
    public static Dialect generateDialect(Connection con) {
        checkProvider();
        return provider.generateDialect(con);
    }

    /**
     * 通过方言名称获得方言
     *
     * @param dialetName 方言名称
     * @return 方言
     */
    public static Dialect getDialectByName(String dialetName) {
        checkProvider();
        return provider.getDialectByName(dialetName);
    }

    /**
     * 生产方言.
     *
     * @param driver 驱动类名.
     * @return Dialect 方言实现对象.
     */
    public static Dialect try2GenerateDialectByDriver(String driver) {
        checkProvider();
        return provider.try2GenerateDialectByDriver(driver);
    }

    /**
     * 生产方言.
     *
     * @return Dialect 方言实现对象.
     */
    public static Dialect generateDialect(Connection con, String driver) {
        checkProvider();
        return provider.generateDialect(con, driver);
    }


}
