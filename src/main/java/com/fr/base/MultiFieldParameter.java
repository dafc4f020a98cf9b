package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter whose value is a table of several fields, kept by a process (its table FR_T_ plus the
 * process name). In XML, besides the parameter: "MultiFieldAttr processName" and one "Field name"
 * child per field.
 */
public class MultiFieldParameter extends Parameter {

    private String processName;
    private List<String> fieldNames = new ArrayList<String>();

    public MultiFieldParameter() {
    }

    public String getProcessName() {
        return processName;
    }

    public List<String> getAllFiledName() {
        return fieldNames;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // This is called once per child node. super.readXML has already handled Attributes and the
        // value, so only the two extra tags are read here.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("MultiFieldAttr".equals(tagName)) {
                processName = reader.getAttrAsString("processName", null);
            } else if ("Field".equals(tagName)) {
                // Fields are appended in document order, which writeXML keeps.
                fieldNames.add(reader.getAttrAsString("name", null));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("MultiFieldAttr").attr("processName", processName).end();
        for (String field : fieldNames) {
            writer.startTAG("Field").attr("name", field).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        MultiFieldParameter cloned = (MultiFieldParameter) super.clone();
        // super.clone is shallow, so the list is copied; otherwise the clone and the original
        // would share one list and each would see the other's added fields.
        cloned.fieldNames = new ArrayList<String>(fieldNames);
        return cloned;
    }
}
