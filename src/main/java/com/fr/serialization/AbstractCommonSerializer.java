/*
 * Base class that fills in mark from the concrete runtime class returned by getClass(), not the
 * declared type.
 */
package com.fr.serialization;

import com.fr.stable.CommonUtils;

/**
 * 通用序列化器的抽象实现。
 *
 */
public abstract class AbstractCommonSerializer<T> implements CommonSerializer<T> {
    
    @Override
    public String mark() {
        return CommonUtils.classNameAsMark(getClass());
    }
}
