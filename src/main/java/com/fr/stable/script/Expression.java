/*
 * Wraps a parsed formula's root node and passes eval and exString to it, so the whole formula acts
 * as one node.
 */
package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A whole parsed formula: the root node of its tree.
 */
public class Expression implements Node {

    private final Node root;

    public Expression(Node root) {
        this.root = root;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return root.eval(calculator);
    }

    public String exString(CalculatorProvider calculator) {
        return root.exString(calculator);
    }

    /**
     * Writes the text with a null calculator.
     */
    public String toString() {
        return exString(null);
    }
}
