/*
 * The executor type is this class itself, so a registered replacement is another DialectVoidKey
 * for the same E.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 没有返回值的方言操作.
 */
public abstract class DialectVoidKey<E extends DialectParameter> extends DialectKey<E, DialectVoidKey<E>> {

    public abstract void execute(E parameter, Dialect instance);
}
