package com.fr.base;

import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads values whose type is the name of an XML description registered in StableFactory
 * (Formula, Parameter, ...): a clone of the prototype filled from the element.
 */
public class BaseObjectTokenizer implements ObjectTokenizer {

    @Override
    public Object tokenize(XMLableReader reader, String type) {
        XMLable prototype;
        try {
            // Each call gets its own object, so reading never fills a shared one.
            prototype = StableFactory.createXmlObject(type);
        } catch (RuntimeException e) {
            // no description registered under this name
            return null;
        }
        // A null result is returned without touching the reader.
        if (prototype != null) {
            reader.readXMLObject(prototype);
        }
        return prototype;
    }
}
