/*
 * Holds an operator code and a right-hand value, tests left values against them, and converts
 * itself to and from XML and JSON. eval spreads an FArray right value over its elements, then the
 * two-argument eval sends relational operators to compare and text operators to toString checks. A
 * formula right value can have its row and column references rewritten, be replaced by its
 * computed value, report its dependencies, and be cloned along with the object. equals uses both
 * the operator and the value, while hashCode uses the operator alone.
 */
package com.fr.data.core;

import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.AbstractFormulaProvider;
import com.fr.stable.DependenceProvider;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 比较: 拿左值(数据)和右值按某种关系比较. 两边都是数字(或数字文本)时按数值比较,
 * 都是日期时按时间比较, 否则按文本比较; null 当作空文本.
 * 右值是 FArray 时, 肯定的关系有一个元素满足即可, 否定的关系要每个元素都满足.
 */
public class Compare implements XMLable {

    /**
     * The operator codes double as indexes into OP_NAMES, so their order must match that array.
     */
    public static final int EQUALS = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_EQUAL = 5;
    public static final int BEGIN_WITH = 6;
    public static final int NOT_BEGIN_WITH = 7;
    public static final int END_WITH = 8;
    public static final int NOT_END_WITH = 9;
    public static final int CONTAINS = 10;
    public static final int NOT_CONTAIN = 11;

    private static final String[] OP_NAMES = {"=", "<>", ">", ">=", "<", "<=",
            "starts with", "not starts with", "ends with", "not ends with", "contains", "not contains"};

    /**
     * EQUALS is the default, and readXML keeps it when no op attribute is given.
     */
    private int op = EQUALS;
    private Object value;

    public Compare() {
    }

    public Compare(int op, Object value) {
        this.op = op;
        this.value = value;
    }

    public int getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @param left 左值
     * @return 左值和右值是否满足关系
     */
    public boolean eval(Object left) {
        // A positive operator returns true at the first element that satisfies it; a negative
        // operator returns false at the first element that fails. For example, EQUALS against [1,
        // 2] with left 2 passes over 1 and returns true at 2, and NOT_EQUAL against [1, 2] with
        // left 1 returns false at 1.
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            boolean negative = isNegative();
            for (int i = 0; i < array.length(); i++) {
                boolean suit = eval(left, array.elementAt(i));
                if (suit != negative) {
                    return suit;
                }
            }
            // Reached when no element decided the result: false for positive operators and true
            // for negative ones, which also covers an empty array.
            return negative;
        }
        return eval(left, value);
    }

    /**
     * These four operators must hold for every element of an array.
     */
    private boolean isNegative() {
        return op == NOT_EQUAL || op == NOT_BEGIN_WITH || op == NOT_END_WITH || op == NOT_CONTAIN;
    }

    private boolean eval(Object left, Object right) {
        // Text operators treat null as "", and any text starts with, ends with and contains "", so
        // BEGIN_WITH against a null right value is true.
        String leftText = left == null ? "" : left.toString();
        String rightText = right == null ? "" : right.toString();
        switch (op) {
            case EQUALS:
                return compare(left, right) == 0;
            case NOT_EQUAL:
                return compare(left, right) != 0;
            case GREATER:
                return compare(left, right) > 0;
            case GREATER_EQUAL:
                return compare(left, right) >= 0;
            case LESS:
                return compare(left, right) < 0;
            case LESS_EQUAL:
                return compare(left, right) <= 0;
            case BEGIN_WITH:
                return leftText.startsWith(rightText);
            case NOT_BEGIN_WITH:
                return !leftText.startsWith(rightText);
            case END_WITH:
                return leftText.endsWith(rightText);
            case NOT_END_WITH:
                return !leftText.endsWith(rightText);
            case CONTAINS:
                return leftText.contains(rightText);
            case NOT_CONTAIN:
                return !leftText.contains(rightText);
            default:
                // An unknown operator code never matches.
                return false;
        }
    }

    private static int compare(Object left, Object right) {
        // Numbers and numeric text compare by value: "1.0" against 1 is equal, because
        // BigDecimal.compareTo ignores scale.
        BigDecimal l = toNumber(left);
        BigDecimal r = toNumber(right);
        if (l != null && r != null) {
            return l.compareTo(r);
        }
        // Reached when either side is not numeric; only two Dates compare by time.
        if (left instanceof Date && right instanceof Date) {
            return Long.compare(((Date) left).getTime(), ((Date) right).getTime());
        }
        // Otherwise the text forms compare character by character: 10 against "1a" compares "10"
        // with "1a", and '0' sorts before 'a', so the result is negative.
        return (left == null ? "" : left.toString()).compareTo(right == null ? "" : right.toString());
    }

    private static BigDecimal toNumber(Object o) {
        if (o instanceof Number || o instanceof String) {
            try {
                // Input is trimmed, so " 5 " counts as 5; the text "NaN" or "Infinity" from a
                // Double does not parse, so such values give null.
                return new BigDecimal(o.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 右值是公式时, 按插入删除的行列修改公式
     */
    public void modColumnRow(ModColumnRowProvider provider) {
        if (value instanceof FormulaProvider) {
            FormulaProvider formula = (FormulaProvider) value;
            // Only the formula text is rewritten; a plain value is left untouched.
            formula.setContent(provider.mod_fm_statement(formula.getContent()));
        }
    }

    /**
     * 右值是公式时, 算出公式的值代替它
     */
    public void fm2Value(Calculator calculator) {
        if (value instanceof FormulaProvider) {
            try {
                // On success the value becomes whatever the formula evaluates to; on error it is
                // logged and the formula stays.
                value = ((FormulaProvider) value).evalValue(calculator);
            } catch (UtilEvalError e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * @return 右值依赖的参数/单元格
     */
    public String[] dependence(CalculatorProvider calculator) {
        // Only a DependenceProvider value reports dependencies; any other value gives an empty
        // array.
        if (value instanceof DependenceProvider) {
            return ((DependenceProvider) value).dependence(calculator);
        }
        return new String[0];
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing op attribute falls back to EQUALS.
            this.op = reader.getAttrAsInt("op", EQUALS);
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both tag names are accepted for the value element.
            if ("O".equals(tagName) || "Object".equals(tagName)) {
                this.value = GeneralXMLTools.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Compare").attr("op", op);
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("op", op);
        if (value != null) {
            // A formula is stored as its content text, which parseJSON turns back into a formula
            // if it starts with "=".
            jo.put("value", value instanceof FormulaProvider ? ((FormulaProvider) value).getContent() : value);
        }
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("op")) {
            this.op = jo.getInt("op");
        }
        if (jo.has("value")) {
            this.value = jo.get("value");
            // Text becomes a formula only if it starts with "=" and the factory returns a
            // FormulaProvider; otherwise the text is kept as it is.
            if (value instanceof String && ((String) value).startsWith("=")) {
                XMLable formula = StableFactory.createXmlObject("Formula");
                if (formula instanceof FormulaProvider) {
                    ((FormulaProvider) formula).setContent((String) value);
                    this.value = formula;
                }
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Compare cloned = (Compare) super.clone();
        // Only AbstractFormulaProvider values are cloned; any other value, an FArray included, is
        // shared with the copy.
        if (value instanceof AbstractFormulaProvider) {
            cloned.value = ((AbstractFormulaProvider) value).clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof Compare && ((Compare) obj).op == op && ComparatorUtils.equals(((Compare) obj).value, value);
    }

    public int hashCode() {
        // This agrees with equals, which requires the same op.
        return op;
    }

    public String toString() {
        // An op outside the name table is shown as its number; for example, GREATER with value 5
        // prints "> 5".
        String name = op >= 0 && op < OP_NAMES.length ? OP_NAMES[op] : String.valueOf(op);
        return name + " " + (value instanceof FormulaProvider ? ((FormulaProvider) value).getContent() : value);
    }
}
