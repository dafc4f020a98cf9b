package com.fr.data.core.db.dialect.base;

/**
 * 方言操作的执行者. 每种key自己声明执行方法, key本身就是它的默认执行者.
 */
public interface Executor {
}
