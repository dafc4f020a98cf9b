package com.fr.data.core.db.dialect.base;

/**
 * 方言操作的参数, 由每个key规定具体的类型.
 */
public interface DialectParameter {
}
