package com.fr.stable.script;

/**
 * A name space that knows no names and no functions; subclasses add what they know.
 */
public abstract class AbstractNameSpace implements NameSpace {

    /**
     * Null means this space does not know the name, so the lookup goes on to the next name space.
     */
    public Object getVariable(Object name, CalculatorProvider calculator) {
        return null;
    }

    public Function getMethod(Object name, CalculatorProvider calculator) {
        return null;
    }
}
