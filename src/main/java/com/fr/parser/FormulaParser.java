/*
 * A recursive-descent parser turns formula text into a tree of Node objects wrapped in an
 * Expression. parse trims the text, drops one leading "=", and starts at comparison. Each level
 * calls the next tighter one, down to primary, which reads literals, names, calls and
 * parenthesised groups. All methods share one cursor, pos, over text, and match, expect and
 * primary skip blanks before reading, so whitespace between tokens is free. The nested Node
 * classes evaluate through a CalculatorProvider and Operators, and exString writes the tree back
 * as formula text.
 */
package com.fr.parser;

import com.fr.stable.CommonUtils;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;
import com.fr.utils.FunctionStrTransferRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the formula language: an optional leading "=", numbers, strings in double or single quotes,
 * names, function calls NAME(a, b), parentheses and the operators, from the loosest binding:
 * comparisons (= <> < > <= >=), the text join &amp;, + and -, * and /, then the signs + and -.
 */
public class FormulaParser {

    private final String text;
    private int pos;

    private FormulaParser(String text) {
        this.text = text;
    }

    /**
     * @throws UtilEvalError when the text is no formula
     */
    public static Expression parse(String formula) throws UtilEvalError {
        // A null formula becomes "", and then primary throws "ends too early", so a null, blank or
        // lone "=" formula is an error, not an empty expression.
        String s = formula == null ? "" : formula.trim();
        if (s.startsWith("=")) {
            s = s.substring(1);
        }
        FormulaParser parser = new FormulaParser(s);
        Node root = parser.comparison();
        parser.skipBlank();
        // Text left after the top level stops is an error: in "1 2", comparison returns after 1
        // with pos on the '2'.
        if (parser.pos < s.length()) {
            throw parser.error("unexpected '" + s.charAt(parser.pos) + "'");
        }
        return new Expression(root);
    }

    private Node comparison() throws UtilEvalError {
        Node node = concat();
        // match takes the first operator that starts at pos, so the two-character ones must come
        // first; otherwise "<=" would be read as "<", and primary would then fail on '='.
        String[] ops = {"<=", ">=", "<>", "=", "<", ">"};
        // The loop builds left-associative trees: "1<2=x" becomes Binary("=", Binary("<", 1, 2),
        // x).
        for (String op = match(ops); op != null; op = match(ops)) {
            node = new Binary(op, node, concat());
        }
        return node;
    }

    private Node concat() throws UtilEvalError {
        Node node = additive();
        while (match(new String[]{"&"}) != null) {
            node = new Binary("&", node, additive());
        }
        return node;
    }

    private Node additive() throws UtilEvalError {
        Node node = term();
        String[] ops = {"+", "-"};
        // Left-associative as well: "8-3-2" is (8-3)-2, which is 3. In "2--3" the second '-' is
        // read by unary, giving 2-(-3).
        for (String op = match(ops); op != null; op = match(ops)) {
            node = new Binary(op, node, term());
        }
        return node;
    }

    private Node term() throws UtilEvalError {
        Node node = unary();
        String[] ops = {"*", "/"};
        for (String op = match(ops); op != null; op = match(ops)) {
            node = new Binary(op, node, unary());
        }
        return node;
    }

    private Node unary() throws UtilEvalError {
        // Signs recurse, so "--2" is Negative("-", Negative("-", 2)). Signs bind tighter than *,
        // so "-2*3" is (-2)*3.
        String op = match(new String[]{"-", "+"});
        return op == null ? primary() : new Negative(op, unary());
    }

    private Node primary() throws UtilEvalError {
        skipBlank();
        if (pos >= text.length()) {
            throw error("the formula ends too early");
        }
        char c = text.charAt(pos);
        if (c == '(') {
            pos++;
            // Parentheses restart at the loosest level, so any expression fits inside. Group keeps
            // them so that exString writes them back.
            Node inner = comparison();
            expect(')');
            return new Group(inner);
        }
        if (c == '"' || c == '\'') {
            return string(c);
        }
        // A number may start with a dot, as in ".5". Digits and dots are taken greedily, so
        // CommonUtils.string2Number decides whether a text such as "1.2.3" is accepted, and a null
        // result is an error.
        if (Character.isDigit(c) || c == '.') {
            return number();
        }
        if (Character.isJavaIdentifierStart(c)) {
            int start = pos;
            // Name characters follow Java identifier rules.
            while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) {
                pos++;
            }
            String name = text.substring(start, pos);
            // Blanks between a name and "(" are allowed, so "SUM (1)" is still a call.
            skipBlank();
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                return new Call(name, arguments());
            }
            return new Name(name);
        }
        throw error("unexpected '" + c + "'");
    }

    private Node[] arguments() throws UtilEvalError {
        List<Node> args = new ArrayList<Node>();
        skipBlank();
        // "F()" gives an empty argument array without reading an argument.
        if (pos < text.length() && text.charAt(pos) == ')') {
            pos++;
            return new Node[0];
        }
        // Each argument is a full comparison. After a comma one is required, so "F(1,)" fails in
        // primary with "unexpected ')'".
        args.add(comparison());
        while (match(new String[]{","}) != null) {
            args.add(comparison());
        }
        expect(')');
        return args.toArray(new Node[args.size()]);
    }

    private Node string(char quote) throws UtilEvalError {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (pos < text.length() && text.charAt(pos) != quote) {
            // A backslash makes the next character literal and is itself dropped, so a\"b inside
            // double quotes gives a"b. A backslash as the last character is kept, and the text
            // then fails as not closed.
            if (text.charAt(pos) == '\\' && pos + 1 < text.length()) {
                pos++;
            }
            sb.append(text.charAt(pos++));
        }
        // The input ran out before the matching quote.
        if (pos >= text.length()) {
            throw error("a text is not closed by " + quote);
        }
        pos++;
        // A null literal text makes exString quote again with double quotes, so 'it' is written
        // back as "it".
        return new Literal(sb.toString(), null);
    }

    private Node number() throws UtilEvalError {
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        // An exponent is taken only when a digit follows the e and its optional sign. Otherwise
        // pos goes back to the e, so "2e" reads 2 and leaves 'e', which parse then reports as
        // unexpected. "1e-3" is read whole.
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int mark = pos++;
            if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                pos++;
            }
            if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            } else {
                pos = mark;
            }
        }
        String literal = text.substring(start, pos);
        Number value = CommonUtils.string2Number(literal);
        if (value == null) {
            throw error("'" + literal + "' is no number");
        }
        // The text as typed is kept for writing back, so "1.50" stays "1.50" rather than the
        // number's own form.
        return new Literal(value, literal);
    }

    private String match(String[] ops) {
        skipBlank();
        for (String op : ops) {
            // There is no word-boundary check: the operator only has to start at pos.
            if (text.startsWith(op, pos)) {
                pos += op.length();
                return op;
            }
        }
        return null;
    }

    private void expect(char c) throws UtilEvalError {
        skipBlank();
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw error("'" + c + "' expected");
        }
        pos++;
    }

    private void skipBlank() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private UtilEvalError error(String what) {
        // The message puts "=" back in front of the stored text, but pos counts within the trimmed
        // text that has no leading "=".
        return new UtilEvalError("Formula \"=" + text + "\", at " + pos + ": " + what);
    }

    private static class Literal implements Node {
        private final Object value;
        private final String literal;

        Literal(Object value, String literal) {
            this.value = value;
            this.literal = literal;
        }

        public Object eval(CalculatorProvider calculator) {
            return value;
        }

        public String exString(CalculatorProvider calculator) {
            // Only string literals have a null literal, so the cast holds. Backslashes and double
            // quotes are escaped the way string() reads them.
            return literal != null ? literal : "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
    }

    private static class Name implements Node {
        private final String name;

        Name(String name) {
            this.name = name;
        }

        /**
         * A name no name space knows is Primitive.ERROR_NAME.
         */
        public Object eval(CalculatorProvider calculator) {
            Object value = calculator.resolveVariable(name);
            // An unknown name becomes Primitive.ERROR_NAME, which Operators then passes through as
            // the result.
            return value == null ? Primitive.ERROR_NAME : value;
        }

        public String exString(CalculatorProvider calculator) {
            return name;
        }
    }

    private static class Call implements Node {
        private final String name;
        private final Node[] args;

        Call(String name, Node[] args) {
            this.name = name;
            this.args = args;
        }

        /**
         * A function no name space knows is Primitive.ERROR_NAME.
         */
        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            Function function = calculator.resolveMethod(name);
            // The argument nodes are passed unevaluated, so the function decides what to evaluate
            // itself.
            return function == null ? Primitive.ERROR_NAME : function.evalExpression(args);
        }

        public String exString(CalculatorProvider calculator) {
            // Writing a call back is left to the registry, keyed by the function name.
            return FunctionStrTransferRegistry.getInstance().transfer(name, args, calculator);
        }
    }

    private static class Group implements Node {
        private final Node inner;

        Group(Node inner) {
            this.inner = inner;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            return inner.eval(calculator);
        }

        public String exString(CalculatorProvider calculator) {
            return "(" + inner.exString(calculator) + ")";
        }
    }

    private static class Negative implements Node {
        private final String sign;
        private final Node operand;

        Negative(String sign, Node operand) {
            this.sign = sign;
            this.operand = operand;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            Object value = operand.eval(calculator);
            // Minus is worked out as 0 - value, so an empty operand gives 0 and an error value
            // passes through. A '+' sign returns the operand unchanged, even when it is text.
            return "-".equals(sign) ? Operators.arithmetic("-", 0, value) : value;
        }

        public String exString(CalculatorProvider calculator) {
            return sign + operand.exString(calculator);
        }
    }

    private static class Binary implements Node {
        private final String op;
        private final Node left;
        private final Node right;

        Binary(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            Object a = left.eval(calculator);
            // Both sides are always evaluated before the operator, with no short-circuit.
            Object b = right.eval(calculator);
            if ("&".equals(op)) {
                return Operators.join(a, b);
            }
            if ("+-*/".contains(op)) {
                return Operators.arithmetic(op, a, b);
            }
            return Operators.compare(op, a, b);
        }

        public String exString(CalculatorProvider calculator) {
            // No blanks are written, and parentheses appear only from Group: "1 + 2" comes back as
            // "1+2".
            return left.exString(calculator) + op + right.exString(calculator);
        }
    }
}
