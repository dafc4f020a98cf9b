package com.fr.base;

/**
 * 当前线程里创建数据模型的执行者(比如一个 sheet 的计算).
 */
public interface DataModelCreator {
}
