package com.fr.stable.script;

/**
 * Where a calculator looks up names and functions.
 */
public interface NameSpace {

    /**
     * @return the value of the name, or null when this name space does not know it
     */
    Object getVariable(Object name, CalculatorProvider calculator);

    /**
     * @return a new function for the name, or null when this name space does not know it
     */
    Function getMethod(Object name, CalculatorProvider calculator);
}
