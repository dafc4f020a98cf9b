/*
 * Base for dictionaries that keeps one optional Condition and handles its XML round trip, its
 * dependencies and equality, while subclasses supply the lookups. readXML acts only on a child tag
 * named Condition, and writeXML emits nothing while the condition is null.
 */
package com.fr.data;

import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractDict implements Dictionary {

    protected Condition condition;

    @Override
    public Condition getCondition() {
        return condition;
    }

    @Override
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    @Override
    public void analyzeCorrelative(CalculatorProvider cal, ExTool t, ColumnRow cl) {
    }

    @Override
    public void readXML(XMLableReader reader) {

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("Condition".equals(tagName)) {
                this.condition = TableDataXmlUtils.readCondition(reader);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

        if (this.condition != null) {
            TableDataXmlUtils.writeXMLCondition(writer, this.condition);
        }

    }

    /**
     * With no condition there are no dependencies, so an empty array is returned rather than null.
     */
    @Override
    public String[] dependence(CalculatorProvider cal) {
        if (this.condition == null) {
            return new String[0];
        }
        return this.condition.dependence(cal);
    }

    @Override
    public void reset() {

    }

    @Override
    public String toString() {

        return this.getClass().getName();
    }

    /**
     * Equality looks only at the condition, so instances of two different subclasses with equal
     * conditions compare equal.
     */
    @Override
    public boolean equals(Object obj) {

        return (obj instanceof AbstractDict) && ComparatorUtils.equals(((AbstractDict) obj).condition, this.condition);
    }


    /**
     * Object.clone copies fields shallowly, so the copy shares this instance's Condition object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }
}
