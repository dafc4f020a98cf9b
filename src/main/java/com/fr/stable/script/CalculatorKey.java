package com.fr.stable.script;

/**
 * A key of a calculator attribute; two keys are the same only if they are the same object.
 */
public final class CalculatorKey {

    private final String name;

    /**
     * Private constructor and no equals: each createKey call gives a distinct key, even for equal
     * names.
     */
    private CalculatorKey(String name) {
        this.name = name;
    }

    public static CalculatorKey createKey(String name) {
        return new CalculatorKey(name);
    }

    public String toString() {
        return name;
    }
}
