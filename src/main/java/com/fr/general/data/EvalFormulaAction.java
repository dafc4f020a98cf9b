/*
 * Strategies for evaluating a formula string through a CalculatorProvider. EVAL_STRING passes the
 * text straight to evalValue, while EVAL_EXPRESSION parses it first and evaluates the parsed
 * result. Each logs failures and returns Primitive.NULL instead of throwing.
 */
package com.fr.general.data;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

public enum EvalFormulaAction {
	
	EVAL_STRING {
		public Object eval(CalculatorProvider calculator, String expression) {
            try {
                return calculator.evalValue(expression);
            } catch (UtilEvalError e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            return Primitive.NULL;
		}
	},
    EVAL_EXPRESSION{
        public Object eval(CalculatorProvider calculator, String expression){
            try {
                return calculator.evalValue(calculator.parse(expression));
            } catch (Exception e) {
                // Catches any Exception, including parse failures, and logs only the message
                // without the stack trace.
                FRLoggerFactory.getLogger().error(e.getMessage());
            }
            return Primitive.NULL;
        }
    };
	
	public Object eval(CalculatorProvider calculator, String expression){
		return Primitive.NULL;
	}
}
