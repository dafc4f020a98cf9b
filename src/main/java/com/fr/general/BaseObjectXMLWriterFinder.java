package com.fr.general;

import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLable;

/**
 * Gives an XMLable value the name of its XML description in StableFactory when one is registered
 * under its class's simple name, so BaseObjectTokenizer reads it back from that prototype.
 */
public class BaseObjectXMLWriterFinder implements ObjectXMLWriterFinder {

    @Override
    public String findType(Object value) {
        // Only XMLable values have an XML description; any other value gives null.
        if (!(value instanceof XMLable)) {
            return null;
        }
        String name = value.getClass().getSimpleName();
        try {
            XMLable prototype = StableFactory.createXmlObject(name);
            // The exact class must match, so a parent or child class under the same simple name is
            // not read back as the wrong type.
            return prototype != null && prototype.getClass() == value.getClass() ? name : null;
        } catch (RuntimeException e) {
            // A name with no registered description counts as no match.
            return null;
        }
    }
}
