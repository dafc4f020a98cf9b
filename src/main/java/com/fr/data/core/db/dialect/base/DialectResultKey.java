/*
 * The executor type is this class itself, so a dialect may register another instance in its place.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 返回R的方言操作.
 */
public abstract class DialectResultKey<E extends DialectParameter, R> extends DialectKey<E, DialectResultKey<E, R>> {

    public abstract R execute(E parameter, Dialect instance);
}
