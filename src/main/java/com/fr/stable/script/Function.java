package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A formula function; a name space gives a new one for every call.
 */
public interface Function {

    /**
     * @param calculator the calculator the call is evaluated in
     */
    void setCalculator(CalculatorProvider calculator);

    /**
     * @param args the argument nodes of the call, not yet evaluated
     * @return the value of the call
     */
    Object evalExpression(Node[] args) throws UtilEvalError;
}
