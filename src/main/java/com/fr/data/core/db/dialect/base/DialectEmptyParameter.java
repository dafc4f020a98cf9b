/*
 * Placeholder parameter for keys that take no input. The private constructor makes EMPTY the only
 * instance.
 */
package com.fr.data.core.db.dialect.base;

/**
 * 不需要参数的方言操作所用的空参数.
 */
public class DialectEmptyParameter implements DialectParameter {

    public static final DialectEmptyParameter EMPTY = new DialectEmptyParameter();

    private DialectEmptyParameter() {
    }
}
