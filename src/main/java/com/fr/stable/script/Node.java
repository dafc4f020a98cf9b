package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A piece of a parsed formula.
 */
public interface Node {

    /**
     * @return the value of this piece, names and functions looked up through the calculator
     */
    Object eval(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * @return this piece written back as formula text
     */
    String exString(CalculatorProvider calculator);
}
