package com.fr.base;

import com.fr.stable.AbstractFormulaProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A formula held as a value. Its content reads "=statement"; the pure content is the statement
 * alone. In XML the content is the text of an "Attributes" child.
 */
public abstract class BaseFormula extends AbstractFormulaProvider implements XMLable {

    /**
     * @return the content with its leading "="
     */
    public String getContent() {
        // A null content still gives "=".
        return "=" + getPureContent();
    }

    /**
     * @return the content without its leading "="
     */
    public String getPureContent() {
        if (content == null) {
            return StringUtils.EMPTY;
        }
        // Only one leading "=" is stripped: "==1" gives "=1".
        return content.startsWith("=") ? content.substring(1) : content;
    }

    /**
     * @return the statement handed on for evaluation; the formulas here keep no other form of it
     * than the pure content
     */
    public String getTransferContent() {
        return getPureContent();
    }

    public boolean isEmpty() {
        return StringUtils.isBlank(getPureContent());
    }

    public abstract Object evalValue(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * @return the statement written back for the cell columnRow, or null when it cannot be parsed
     */
    public abstract String exStatement(CalculatorProvider calculator, ColumnRow columnRow);

    /**
     * @return the tag of this kind of formula, the name it is registered under as an XML description
     */
    public abstract String getXmlTag();

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attributes".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            // A missing text gives empty content. Other children are ignored.
            setContent(text == null ? StringUtils.EMPTY : text);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written with its "="; reading it back strips it again through getPureContent.
        writer.startTAG("Attributes").textNode(getContent()).end();
    }

    public boolean equals(Object obj) {
        // Compares pure content, so "=1" and "1" are equal. hashCode rests on the same text and
        // stays consistent.
        return obj instanceof BaseFormula && getPureContent().equals(((BaseFormula) obj).getPureContent());
    }

    public int hashCode() {
        return getPureContent().hashCode();
    }

    public String toString() {
        return getContent();
    }
}
