package com.fr.js;

import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A piece of client script (hyperlinks, process actions) with its parameters. XML:
 * {@code <Parameters><Parameter>..</Parameter></Parameters>} followed by the subclass's own nodes.
 */
public abstract class AbstractJavaScript implements XMLable {

    /**
     * Never null: setParameters and readXML replace it, with an empty array in place of null.
     */
    private ParameterProvider[] parameters = new ParameterProvider[0];

    /**
     * The values of the page the script runs in, by parameter name; formulas of the parameters are
     * evaluated against them.
     */
    protected Map paraMap = new HashMap();

    /**
     * @return the script for the page of the repository
     */
    public String createJS(Repository repository) {
        return actionJS(repository);
    }

    protected abstract String actionJS(Repository repository);

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters == null ? new ParameterProvider[0] : parameters;
    }

    /**
     * @param paraMap the values of the page the script runs in
     */
    public void setParaMap(Map paraMap) {
        // null becomes an empty map so later code can use paraMap without checks.
        this.paraMap = paraMap == null ? new HashMap() : paraMap;
    }

    public void readXML(XMLableReader reader) {
        // Only the Parameters child is handled here; subclasses call this first and then read
        // their own nodes.
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            final List<ParameterProvider> list = new ArrayList<ParameterProvider>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                        Parameter parameter = new Parameter();
                        reader.readXMLObject(parameter);
                        list.add(parameter);
                    }
                }
            });
            // Replaces any parameters held before; an empty Parameters element leaves an empty
            // array.
            parameters = list.toArray(new ParameterProvider[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // No parameters means no Parameters element, which readXML reads back as the empty
        // default.
        if (parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        Parameter[] toWrite = Parameter.providers2Parameter(parameters);
        for (int i = 0; i < toWrite.length; i++) {
            writer.startTAG("Parameter");
            toWrite[i].writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * Only the parameters take part; paraMap is left out of equality and of hashCode.
     */
    public boolean equals(Object obj) {
        return obj instanceof AbstractJavaScript
                && Arrays.equals(parameters, ((AbstractJavaScript) obj).parameters);
    }

    public int hashCode() {
        return Arrays.hashCode(parameters);
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractJavaScript cloned = (AbstractJavaScript) super.clone();
        // The array is copied but its ParameterProvider elements are shared with the original;
        // paraMap gets its own map.
        cloned.parameters = parameters.clone();
        cloned.paraMap = new HashMap(paraMap);
        return cloned;
    }
}
