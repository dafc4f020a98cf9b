package com.fr.script;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

/**
 * A base class for function
 */
public abstract class AbstractFunction extends CalculatorEmbeddedFunction {

	/**
	 * Evaluate the expression
	 * @param node the node to be evaluated.
	 * @return the evaluating result
	 * @exception UtilEvalError if some error occur
	 * @see CalculatorEmbeddedFunction#evalExpression(com.fr.stable.script.Node[])
	 */
	@Override
    public Object evalExpression(Node[] node) throws UtilEvalError {
        Object o;

        // For type HA the raw nodes go to run unevaluated, so the function decides which arguments
        // to evaluate and when.
        if (this.getType() == HA) {
            o = run(node);
        } else {
            // Otherwise every argument is evaluated in order before run is called, so run gets
            // values, never nodes.
            Object[] args = new Object[node.length];

            for (int i = 0; i < node.length; i++) {
            	args[i] = this.getCalculator().evalValue(node[i]);
            }

            o = run(args);
        }

        // Identity comparison with the Primitive error constants; the result is logged but still
        // returned unchanged to the caller.
        if (o == Primitive.ERROR_VALUE || o == Primitive.ERROR_NAME) {
            FRLoggerFactory.getLogger().
                    error(InterProviderFactory.getProvider().getLocText("FR-Base-NS_Cell_Formula") + this.toString());
        }

        return o;
    }

	/**
	 * Evaluate the given objects
	 * @param o the objects to be evaluated
	 * @return the evaluating results
	 */
    public abstract Object run(Object[] o);

	/**
	 * The English represents
	 * @return Return the empty string defaultly
	 */
	@Override
    public String getEN() {
        // Subclasses override this to supply a display text.
        return "";
    }

	/**
	 * The Chinese represents
	 * @return Return the empty string defaultly
	 */
	@Override
    public String getCN() {
        return "";
    }
}
