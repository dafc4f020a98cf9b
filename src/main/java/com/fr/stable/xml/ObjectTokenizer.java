package com.fr.stable.xml;

/**
 * Reads a value element whose type attribute names a kind of object this tokenizer knows. Found
 * by GeneralXMLTools under the mark XML_TAG.
 */
public interface ObjectTokenizer {

    /**
     * The mark implementations are found under; a different value would not find them.
     */
    String XML_TAG = "ObjectTokenizer";

    /**
     * @param reader positioned on the value element
     * @param type   the element's type attribute
     * @return the object read, or null when the type is not known here
     */
    Object tokenize(XMLableReader reader, String type);
}
