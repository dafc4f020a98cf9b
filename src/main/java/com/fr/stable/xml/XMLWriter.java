package com.fr.stable.xml;

/**
 * An object that writes itself as XML.
 */
public interface XMLWriter {

    /**
     * XMLTools writes the declaration before this call and flushes after it.
     */
    void writeXML(XMLPrintWriter writer);
}
