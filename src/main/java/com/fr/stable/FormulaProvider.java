package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * A formula held as a value: its text and the result of its last evaluation.
 */
public interface FormulaProvider {

    boolean isEmpty();

    String getContent();

    void setContent(String content);

    /**
     * Throws UtilEvalError when the content cannot be parsed or evaluated.
     */
    Object evalValue(CalculatorProvider calculator) throws UtilEvalError;

    Object getResult();

    void setResult(Object result);
}
