/*
 * Boolean key with exactly two instances that differ only in the flag they return. Both ignore the
 * parameter and the dialect.
 */
package com.fr.data.core.db.dialect.base.key.check.isoracle;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.DialectEmptyParameter;
import com.fr.data.core.db.dialect.base.DialectResultKey;

/**
 * 方言所连的数据库是否是Oracle. KEY本身回答"否";
 * 连到Oracle的方言为KEY注册ORACLE执行者.
 */
public class DialectCheckIsOracleKey extends DialectResultKey<DialectEmptyParameter, Boolean> {

    public static final DialectCheckIsOracleKey KEY = new DialectCheckIsOracleKey(false);

    public static final DialectCheckIsOracleKey ORACLE = new DialectCheckIsOracleKey(true);

    private final boolean oracle;

    /**
     * The constructor is private, so KEY and ORACLE stay the only instances. Because DialectKey
     * does not override equals, registrations match by identity.
     */
    private DialectCheckIsOracleKey(boolean oracle) {
        this.oracle = oracle;
    }

    @Override
    public Boolean execute(DialectEmptyParameter parameter, Dialect instance) {
        return oracle;
    }
}
