package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * A JavaScript formula kept as its text; ScriptFormula runs it, here it is only written back.
 */
public class ScriptNode implements Node {

    private final String script;

    public ScriptNode(String script) {
        this.script = script;
    }

    /**
     * The script is not run by the formula calculator: it has no value there.
     */
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        throw new UtilEvalError("A script is evaluated by ScriptFormula, not by the calculator: " + script);
    }

    public String exString(CalculatorProvider calculator) {
        // The script text is written back unchanged, so the formula keeps its text.
        return script;
    }
}
