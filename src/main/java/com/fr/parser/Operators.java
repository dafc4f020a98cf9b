package com.fr.parser;

import com.fr.stable.CommonUtils;
import com.fr.stable.Primitive;

/**
 * The operators of the formula language. Empty (null, Primitive.NULL) counts as 0 in arithmetic and as
 * "" in text; texts that are numbers count as numbers; an error value in an operand is the result.
 */
final class Operators {

    /**
     * Below 2^53 every whole double is exact.
     */
    private static final double MAX_WHOLE = 9007199254740992d;

    private Operators() {
    }

    /**
     * + adds numbers and joins anything else as text; - * / take numbers only (else
     * Primitive.ERROR_VALUE, as is a division by zero). A result without fraction comes back whole.
     */
    static Object arithmetic(String op, Object a, Object b) {
        if (isError(a)) {
            return a;
        }
        if (isError(b)) {
            return b;
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (x == null || y == null) {
            // A text that is no number makes + fall back to joining: "a"+1 gives "a1".
            return "+".equals(op) ? join(a, b) : Primitive.ERROR_VALUE;
        }
        // Checked before the whole-number path; there, l % 0 would throw and the double path would
        // give Infinity.
        if ("/".equals(op) && y.doubleValue() == 0) {
            return Primitive.ERROR_VALUE;
        }
        // Whole operands use exact long math; an overflow throws and falls through to the double
        // path.
        if (isWhole(x) && isWhole(y)) {
            long l = x.longValue();
            long r = y.longValue();
            try {
                switch (op.charAt(0)) {
                    case '+':
                        return narrow(Math.addExact(l, r));
                    case '-':
                        return narrow(Math.subtractExact(l, r));
                    case '*':
                        return narrow(Math.multiplyExact(l, r));
                    default:
                        // An uneven division leaves the switch for the double path: 7/2 gives 3.5,
                        // and 6/3 gives 2.
                        if (l % r == 0) {
                            return narrow(l / r);
                        }
                }
            } catch (ArithmeticException overflow) {
                // too big for a long: go on in double
            }
        }
        double l = x.doubleValue();
        double r = y.doubleValue();
        double d;
        switch (op.charAt(0)) {
            case '+':
                d = l + r;
                break;
            case '-':
                d = l - r;
                break;
            case '*':
                d = l * r;
                break;
            default:
                d = l / r;
        }
        // A whole double below 2^53 comes back as int or long, so 2.5*2 gives 5, not 5.0. NaN,
        // infinities and fractions stay double.
        return d == Math.rint(d) && Math.abs(d) < MAX_WHOLE ? narrow((long) d) : (Number) d;
    }

    /**
     * &amp; joins the texts of both sides.
     */
    static Object join(Object a, Object b) {
        if (isError(a)) {
            return a;
        }
        if (isError(b)) {
            return b;
        }
        // Empty sides join as "", so null & "a" gives "a".
        return toText(a) + toText(b);
    }

    /**
     * Numbers (and number texts beside a number) compare by value, texts by their characters,
     * anything else comparable with its own kind by its order, all the rest by text.
     */
    static Object compare(String op, Object a, Object b) {
        if (isError(a)) {
            return a;
        }
        if (isError(b)) {
            return b;
        }
        // Primitive.NULL is compared as null, which counts as 0 beside a number and as "" beside
        // text.
        int c = order(unwrap(a), unwrap(b));
        switch (op) {
            case "=":
                return c == 0;
            case "<>":
                return c != 0;
            case "<":
                return c < 0;
            case ">":
                return c > 0;
            case "<=":
                return c <= 0;
            default:
                return c >= 0;
        }
    }

    private static int order(Object a, Object b) {
        // When either side is a number, a number text on the other compares by value, so "10" > 9
        // is true. Otherwise both compare as text.
        if (a instanceof Number || b instanceof Number) {
            Number x = toNumber(a);
            Number y = toNumber(b);
            if (x != null && y != null) {
                return Double.compare(x.doubleValue(), y.doubleValue());
            }
        } else if (a != null && b != null && a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return toText(a).compareTo(toText(b));
    }

    static String toText(Object o) {
        o = unwrap(o);
        if (o == null) {
            return "";
        }
        // Whole doubles print without ".0": 3.0 gives "3".
        if (o instanceof Double && !((Double) o).isInfinite() && (Double) o == Math.rint((Double) o)) {
            return Long.toString(((Double) o).longValue());
        }
        return o.toString();
    }

    private static Number toNumber(Object o) {
        o = unwrap(o);
        if (o == null) {
            // Empty counts as 0.
            return 0;
        }
        if (o instanceof Number) {
            return (Number) o;
        }
        // Only Strings are parsed; any other type gives null, that is, no number.
        return o instanceof String ? CommonUtils.string2Number((String) o) : null;
    }

    private static Object unwrap(Object o) {
        return o == Primitive.NULL ? null : o;
    }

    private static boolean isError(Object o) {
        return o == Primitive.ERROR_VALUE || o == Primitive.ERROR_NAME;
    }

    private static boolean isWhole(Number n) {
        // Float, Double and BigDecimal take the double path.
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static Number narrow(long l) {
        // Results that fit an int come back as Integer, larger ones as Long.
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Number) (int) l : (Number) l;
    }
}
