/*
 * Holds a name and a value, converts provider arrays to Parameter arrays and parameter arrays to
 * JSON, and reads and writes itself as XML. readXML is called once per node, so the name and the
 * value are each set by whichever child tag the reader is on. Equality compares both name and
 * value, while the hash uses only the name, so changing the value with setValue does not change
 * the hash code.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A named value. In XML: an "Attributes" child with the name, and the value as an "O" child.
 */
public class Parameter implements ParameterProvider, XMLable {

    private String name;
    protected Object value;

    public Parameter() {
    }

    public Parameter(String name) {
        this.name = name;
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the providers as parameters; those that are no Parameter are copied into one
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        // A null array gives an empty array rather than null, so callers can loop over the result
        // without a check.
        if (providers == null) {
            return new Parameter[0];
        }
        Parameter[] parameters = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            // A provider that is already a Parameter is put in as the same object, so later
            // changes to it show in both arrays; any other provider is copied by its name and
            // value.
            parameters[i] = providers[i] instanceof Parameter ? (Parameter) providers[i]
                    : new Parameter(providers[i].getName(), providers[i].getValue());
        }
        return parameters;
    }

    /**
     * @return [{"name": name, "value": value}, ...]
     */
    public static JSONArray parameters2JSONString(Parameter[] parameters) throws JSONException {
        JSONArray array = new JSONArray();
        // The array must not be null, and the JSON entries keep its order.
        for (Parameter parameter : parameters) {
            JSONObject jo = new JSONObject();
            jo.put("name", parameter.getName());
            jo.put("value", parameter.getValue());
            array.put(jo);
        }
        return array;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The "Attributes" child carries the name, and an "O" or "Object" child carries the
            // value, so either tag reads as the value.
            if ("Attributes".equals(tagName)) {
                setName(reader.getAttrAsString("name", null));
            } else if ("O".equals(tagName) || "Object".equals(tagName)) {
                setValue(GeneralXMLTools.readObject(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("name", getName()).end();
        // A null value writes no "O" child, so a fresh Parameter that reads this XML back keeps a
        // null value.
        if (getValue() != null) {
            GeneralXMLTools.writeObject(writer, getValue());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow: the copy shares the same value object.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof Parameter && ComparatorUtils.equals(name, ((Parameter) obj).name)
                && ComparatorUtils.equals(value, ((Parameter) obj).value);
    }

    /**
     * Only the name feeds the hash, and a null name hashes to 0.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        // For example, name "a" with value 1 gives "a=1", and a null name and value give
        // "null=null".
        return name + "=" + value;
    }
}
