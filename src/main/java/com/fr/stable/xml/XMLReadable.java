package com.fr.stable.xml;

/**
 * An object that reads itself from XML: readXML is called once for the element the reader stands
 * on (isAttr) and once for each of its child elements (isChildNode).
 */
public interface XMLReadable {

    /**
     * Check isAttr or isChildNode to tell which of the calls this is.
     */
    void readXML(XMLableReader reader);
}
