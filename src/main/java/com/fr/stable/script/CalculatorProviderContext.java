package com.fr.stable.script;

/**
 * Holds the calculator used where no calculator is handed on.
 */
public class CalculatorProviderContext {

    /**
     * Volatile so that a provider registered on one thread is seen by callers on other threads.
     */
    private static volatile CalculatorProvider calculatorProvider;

    private CalculatorProviderContext() {
    }

    public static void registerCalculatorProvider(CalculatorProvider provider) {
        calculatorProvider = provider;
    }

    public static CalculatorProvider getCalculatorProvider() {
        return calculatorProvider;
    }
}
