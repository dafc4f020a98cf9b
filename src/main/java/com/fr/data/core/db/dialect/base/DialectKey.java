package com.fr.data.core.db.dialect.base;

/**
 * 方言操作的key. E是参数类型, T是可以为这个key注册的执行者类型.
 * 没有为key注册执行者的方言直接用key自己执行.
 */
public abstract class DialectKey<E extends DialectParameter, T extends Executor> implements Executor {
}
