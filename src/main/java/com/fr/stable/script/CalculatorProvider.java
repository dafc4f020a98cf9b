package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * Evaluates formula texts and parsed formulas against a stack of name spaces.
 */
public interface CalculatorProvider {

    /**
     * @param formula a formula text, with or without the leading "="
     * @return its value; an unknown name gives Primitive.ERROR_NAME
     * @throws UtilEvalError when the text is no formula or a function fails
     */
    Object eval(String formula) throws UtilEvalError;

    Object evalValue(String formula) throws UtilEvalError;

    /**
     * Evaluates a node that has already been parsed, without parsing any text.
     */
    Object evalValue(Node node) throws UtilEvalError;

    /**
     * @throws UtilEvalError when the text is no formula
     */
    Expression parse(String formula) throws UtilEvalError;

    /**
     * @return the value of a formula, or of the name (a parameter's name) in the top-most name space
     * that knows it, or null
     */
    Object resolveVariable(Object name);

    /**
     * @return a function for the name from the top-most name space that knows it, or null
     */
    Function resolveMethod(Object name);

    /**
     * The value set under the key, compared as the key's own equals does.
     */
    Object getAttribute(Object key);

    /**
     * Sets the cell the formula is evaluated or written for.
     */
    void setCurrentFromColumnRow(ColumnRow columnRow);
}
