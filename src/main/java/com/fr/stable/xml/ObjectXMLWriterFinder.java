package com.fr.stable.xml;

/**
 * Finds the type name under which an object is written as a value element, the name an
 * ObjectTokenizer reads it back by. Found by GeneralXMLTools under the mark XML_TAG.
 */
public interface ObjectXMLWriterFinder {

    /**
     * The mark implementations are found under; names must match an ObjectTokenizer's.
     */
    String XML_TAG = "ObjectXMLWriterFinder";

    /**
     * @return the type name, or null when the value is not known here
     */
    String findType(Object value);
}
