package com.fr.stable.xml;

/**
 * Turns a whole XML document into an object.
 */
public interface XMLFileReader {

    /**
     * @param reader positioned on the document's root element
     */
    Object readFileContent(XMLableReader reader);

    /**
     * The result to use when the document cannot be parsed.
     */
    Object errorHandler();
}
