/*
 * Table data that holds a parameter array and reads, writes, compares and clones it. Parameters
 * come from a Parameters element holding Parameter children, and processParameters passes the same
 * array to Calculator.processParameters to get their values. equals requires the exact same class
 * and element-wise equal arrays, and hashCode depends on the class alone.
 */
package com.fr.data;

import com.fr.base.AbstractTableData;
import com.fr.base.Parameter;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 带参数的数据集, 参数存为 &lt;Parameters&gt;&lt;Parameter&gt;...
 */
public abstract class AbstractParameterTableData extends AbstractTableData {

    protected ParameterProvider[] parameters = new ParameterProvider[0];

    public ParameterProvider[] getParameters(Calculator calculator) {
        // A null array comes back as an empty one, so callers can loop without a null check.
        return parameters == null ? new ParameterProvider[0] : parameters;
    }

    /**
     * 用计算器里的值算出参数
     *
     * @param calculator 计算器
     * @return 有值的参数
     */
    protected ParameterProvider[] processParameters(Calculator calculator) {
        return Calculator.processParameters(calculator, parameters);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            // Collects each Parameter read from a child element; children with other tag names are
            // ignored.
            final List list = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                        Parameter parameter = new Parameter();
                        reader.readXMLObject(parameter);
                        list.add(parameter);
                    }
                }
            });
            // Replaces any earlier parameters instead of appending to them; an empty Parameters
            // element yields an empty array.
            this.parameters = (ParameterProvider[]) list.toArray(new ParameterProvider[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With no parameters nothing is written, so reading back leaves the default empty array.
        if (parameters != null && parameters.length > 0) {
            writer.startTAG("Parameters");
            for (ParameterProvider parameter : parameters) {
                // Only Parameter instances are written; other ParameterProvider types are skipped.
                if (parameter instanceof Parameter) {
                    writer.startTAG("Parameter");
                    ((Parameter) parameter).writeXML(writer);
                    writer.end();
                }
            }
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof AbstractParameterTableData && obj.getClass() == this.getClass()
                && Arrays.equals(parameters, ((AbstractParameterTableData) obj).parameters);
    }

    public int hashCode() {
        // Matches equals, which also demands the same class; the parameters themselves are not
        // hashed.
        return getClass().hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractParameterTableData cloned = (AbstractParameterTableData) super.clone();
        // Parameter elements are cloned so the copy can change on its own; other providers are
        // shared by both objects.
        if (parameters != null) {
            cloned.parameters = new ParameterProvider[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                cloned.parameters[i] = parameters[i] instanceof Parameter ? (ParameterProvider) ((Parameter) parameters[i]).clone() : parameters[i];
            }
        }
        return cloned;
    }
}
