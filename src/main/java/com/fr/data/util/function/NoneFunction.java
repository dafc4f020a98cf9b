/*
 * A stateless function marker: any NoneFunction equals any other, and all share one class-based
 * hash code.
 */
package com.fr.data.util.function;

/**
 * 不做汇总, 数据原样列出; 读不出函数类时用它.
 */
public class NoneFunction implements DataFunction {

    public NoneFunction() {
    }

    public boolean equals(Object obj) {
        return obj instanceof NoneFunction;
    }

    public int hashCode() {
        return NoneFunction.class.hashCode();
    }
}
