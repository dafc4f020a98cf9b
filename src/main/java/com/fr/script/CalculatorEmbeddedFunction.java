package com.fr.script;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * A function evaluated inside the calculator that called it.
 */
public abstract class CalculatorEmbeddedFunction implements Function {

    /**
     * The type of an ordinary function: its arguments are evaluated before it runs.
     */
    public static final int OTHER = 0;
    /**
     * The type of a function that gets its arguments as nodes and evaluates them itself.
     */
    public static final int HA = 1;

    /**
     * Set by Calculator.resolveMethod before the function is handed out; null until then.
     */
    private CalculatorProvider calculator;

    public void setCalculator(CalculatorProvider calculator) {
        this.calculator = calculator;
    }

    public CalculatorProvider getCalculator() {
        return calculator;
    }

    /**
     * Ordinary functions keep OTHER; a subclass that evaluates its own argument nodes returns HA.
     */
    public int getType() {
        return OTHER;
    }

    public abstract Object evalExpression(Node[] args) throws UtilEvalError;

    public abstract String getEN();

    public abstract String getCN();

    /**
     * @return the function name, which is the class name
     */
    public String toString() {
        return getClass().getSimpleName();
    }
}
