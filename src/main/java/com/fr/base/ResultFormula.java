package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A formula written to XML together with its last result (as an "O" child), so that the result is
 * there again when the XML is read.
 */
public class ResultFormula extends Formula {

    public ResultFormula() {
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // This runs after super.readXML has handled the formula's own children; "Object" is
        // accepted as well as "O".
        if (reader.isChildNode() && ("O".equals(reader.getTagName()) || "Object".equals(reader.getTagName()))) {
            setResult(GeneralXMLTools.readObject(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null result writes nothing, so after reading the XML back the result stays unset.
        if (getResult() != null) {
            GeneralXMLTools.writeObject(writer, getResult());
        }
    }

    public String getXmlTag() {
        return "TFC";
    }
}
