/*
 * A formula that the calculator evaluates from its content and rewrites as seen from a given cell;
 * it is registered under the XML tag "Formula".
 */
package com.fr.base;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

/**
 * A formula of the formula language, evaluated by the calculator.
 */
public class Formula extends BaseFormula {

    public Formula() {
    }

    public Formula(String content) {
        setContent(content);
    }

    public Object evalValue(CalculatorProvider calculator) throws UtilEvalError {
        // Evaluation gets the content with its leading "=", while exStatement parses the pure
        // content.
        return calculator.eval(getContent());
    }

    public String exStatement(CalculatorProvider calculator, ColumnRow columnRow) {
        // The current cell is set first, so the statement is written as seen from columnRow; a
        // parse error is logged and gives null.
        calculator.setCurrentFromColumnRow(columnRow);
        try {
            return calculator.parse(getPureContent()).exString(calculator);
        } catch (UtilEvalError e) {
            FRLoggerFactory.getLogger().error("error statement is \"" + getPureContent() + "\"", e);
            return null;
        }
    }

    public String getXmlTag() {
        return "Formula";
    }

    public boolean equals(Object obj) {
        // Both objects must be Formula, so another BaseFormula with the same content is not equal
        // to this one, though its hashCode matches.
        return obj instanceof Formula && super.equals(obj);
    }
}
