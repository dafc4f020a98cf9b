package com.fr.script;

import com.fr.log.FRLoggerFactory;
import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates formulas. Names and functions are looked up in the name spaces pushed on the calculator,
 * the last pushed first, then in the name space registered under the NameSpace class name (the
 * DefaultNameSpace, registered by the server module).
 */
public class Calculator implements CalculatorProvider {

    /**
     * Values are kept per thread, so one request's values are never seen on other threads. Pooled
     * threads are reused, so clear them when the work ends.
     */
    private static final ThreadLocal<Map<Object, Object>> SAVED_PARAMETERS = new ThreadLocal<Map<Object, Object>>();
    private static final ThreadLocal<Object> SAVED_NAME_SPACE = new ThreadLocal<Object>();

    /**
     * Guarded by its own lock. The last entry is searched first.
     */
    private final List<NameSpace> nameSpaces = new ArrayList<NameSpace>();
    /**
     * Guarded by its own lock.
     */
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();
    private ColumnRow currentColumnRow;

    /**
     * Instances are only made through createCalculator.
     */
    private Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    /**
     * @return the variables saved for the current thread (for example by a request), or null
     */
    public static Map getSavedVariables() {
        return SAVED_PARAMETERS.get();
    }

    /**
     * Saves a variable for formulas evaluated later on the current thread.
     */
    public static void putThreadSavedParameter(String name, Object value) {
        // The map is created the first time a value is saved on this thread.
        Map<Object, Object> map = SAVED_PARAMETERS.get();
        if (map == null) {
            map = new HashMap<Object, Object>();
            SAVED_PARAMETERS.set(map);
        }
        map.put(name, value);
    }

    /**
     * This removes the whole map for the current thread, so a reused thread carries no old values.
     */
    public static void clearThreadSavedParameter() {
        SAVED_PARAMETERS.remove();
    }

    /**
     * @return the name space of the current thread's session, or null
     */
    public static Object getSavedSessionNameSpace() {
        return SAVED_NAME_SPACE.get();
    }

    /**
     * @param nameSpace the name space of the current thread's session; null clears it
     */
    public static void putThreadSavedNameSpace(Object nameSpace) {
        // Null removes the entry instead of storing null, so the thread holds nothing.
        if (nameSpace == null) {
            SAVED_NAME_SPACE.remove();
        } else {
            SAVED_NAME_SPACE.set(nameSpace);
        }
    }

    /**
     * @return the parameters, each with the value the calculator knows for its name, or else its own
     * value; a formula value evaluated (left as it is when that fails)
     */
    public static ParameterProvider[] processParameters(CalculatorProvider calculator, ParameterProvider[] parameters) {
        // Null parameters give an empty array, never null.
        if (parameters == null) {
            return new ParameterProvider[0];
        }
        ParameterProvider[] result = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            final String name = parameters[i].getName();
            // A value the calculator already knows for the name wins over the parameter's own
            // value.
            Object known = calculator.resolveVariable(name);
            // A formula value is evaluated only when nothing is known. If that fails, it is logged
            // and the parameter is kept as it is.
            if (known == null && parameters[i].getValue() instanceof FormulaProvider) {
                try {
                    known = ((FormulaProvider) parameters[i].getValue()).evalValue(calculator);
                } catch (UtilEvalError e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            // known is copied to a final local so the anonymous class can capture it.
            final Object value = known;
            // Unresolved parameters come back as the same objects; resolved ones are wrapped with
            // their name and the new value.
            result[i] = value == null ? parameters[i] : new ParameterProvider() {
                public String getName() {
                    return name;
                }

                public Object getValue() {
                    return value;
                }
            };
        }
        return result;
    }

    public void pushNameSpace(NameSpace nameSpace) {
        // lookupOrder copies under this same lock, so a push during an evaluation does not disturb
        // a lookup in progress.
        synchronized (nameSpaces) {
            nameSpaces.add(nameSpace);
        }
    }

    public void removeNameSpace(NameSpace nameSpace) {
        synchronized (nameSpaces) {
            // Only the first equal entry is removed; a name space pushed twice stays once.
            nameSpaces.remove(nameSpace);
        }
    }

    public Object getAttribute(Object key) {
        synchronized (attributes) {
            return attributes.get(key);
        }
    }

    public void setAttribute(Object key, Object value) {
        synchronized (attributes) {
            attributes.put(key, value);
        }
    }

    public void setCurrentFromColumnRow(ColumnRow columnRow) {
        this.currentColumnRow = columnRow;
    }

    public Expression parse(String formula) throws UtilEvalError {
        return FormulaParser.parse(formula);
    }

    public Object eval(String formula) throws UtilEvalError {
        // Parsing is outside the try, so a RuntimeException from the parser is not wrapped.
        Expression expression = parse(formula);
        try {
            return evalValue(expression);
        } catch (RuntimeException e) {
            throw new UtilEvalError(e.getMessage(), e);
        }
    }

    public Object evalValue(String formula) throws UtilEvalError {
        return eval(formula);
    }

    public Object evalValue(Node node) throws UtilEvalError {
        return node.eval(this);
    }

    /**
     * @return the authority ("fr_authority") of the current user, as the name spaces give it: a role
     * name text or an Authentication
     * @throws UtilEvalError when no name space knows one
     */
    public Object evalAuth() throws UtilEvalError {
        // The value is resolved like any other variable, so the name space pushed last that knows
        // "fr_authority" decides it.
        Object authority = resolveVariable("fr_authority");
        if (authority == null) {
            throw new UtilEvalError("No authority is known to the calculator");
        }
        return authority;
    }

    public Object resolveVariable(Object name) {
        // A formula given as a name is evaluated itself. A failure gives null, as if the name were
        // unknown.
        if (name instanceof FormulaProvider) {
            try {
                return ((FormulaProvider) name).evalValue(this);
            } catch (UtilEvalError e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        // A parameter is looked up by its name.
        if (name instanceof ParameterProvider) {
            name = ((ParameterProvider) name).getName();
        }
        for (NameSpace nameSpace : lookupOrder()) {
            Object value = nameSpace.getVariable(name, this);
            // The first non-null value wins, so a name space that answers null does not hide later
            // ones.
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public Function resolveMethod(Object name) {
        for (NameSpace nameSpace : lookupOrder()) {
            Function function = nameSpace.getMethod(name, this);
            if (function != null) {
                // The function is bound to this calculator before it is returned, so it evaluates
                // in the calculator that resolved it.
                function.setCalculator(this);
                return function;
            }
        }
        return null;
    }

    private List<NameSpace> lookupOrder() {
        // This is a copy, so name spaces can be pushed or removed while a lookup iterates over it.
        List<NameSpace> order = new ArrayList<NameSpace>();
        synchronized (nameSpaces) {
            for (int i = nameSpaces.size() - 1; i >= 0; i--) {
                order.add(nameSpaces.get(i));
            }
        }
        // The default is fetched on every lookup, so one registered later is still found. Without
        // one, only the pushed name spaces are searched.
        NameSpace defaultNameSpace = StableFactory.getMarkedObject(NameSpace.class.getName(), NameSpace.class);
        if (defaultNameSpace != null) {
            order.add(defaultNameSpace);
        }
        return order;
    }

    public String toString() {
        return "Calculator" + nameSpaces + (currentColumnRow == null ? "" : " at " + currentColumnRow);
    }
}
