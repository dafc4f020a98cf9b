package com.fr.base;

import com.fr.stable.script.CalculatorKey;

/**
 * The calculator attribute (a Boolean) set when the calculator evaluates a formula sent from a
 * browser; functions marked RestrictScript are then refused.
 */
public class RestrictScriptKey {

    /**
     * This is one shared constant; setting and checking the flag both go through this field.
     */
    public static final CalculatorKey KEY = CalculatorKey.createKey("RestrictScript");

    private RestrictScriptKey() {
    }
}
