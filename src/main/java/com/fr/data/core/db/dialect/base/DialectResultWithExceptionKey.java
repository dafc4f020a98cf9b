/*
 * Like DialectResultKey, but execute may throw ET, which the matching Dialect.execute overload
 * also declares.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 返回R, 可能抛出ET的方言操作.
 */
public abstract class DialectResultWithExceptionKey<E extends DialectParameter, R, ET extends Throwable>
        extends DialectKey<E, DialectResultWithExceptionKey<E, R, ET>> {

    public abstract R execute(E parameter, Dialect instance) throws ET;
}
