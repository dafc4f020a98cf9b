package com.fr.data.util.function;

import java.io.Serializable;

/**
 * 对一组数据做的函数(汇总), 以类名存入 XML 的 function 属性.
 */
public interface DataFunction extends Cloneable, Serializable {
}
