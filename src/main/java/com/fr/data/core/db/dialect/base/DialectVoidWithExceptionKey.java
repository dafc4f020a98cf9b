/*
 * Like DialectVoidKey, but execute may throw T, which the matching Dialect.execute overload also
 * declares.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 没有返回值, 可能抛出T的方言操作.
 */
public abstract class DialectVoidWithExceptionKey<E extends DialectParameter, T extends Throwable>
        extends DialectKey<E, DialectVoidWithExceptionKey<E, T>> {

    public abstract void execute(E parameter, Dialect instance) throws T;
}
