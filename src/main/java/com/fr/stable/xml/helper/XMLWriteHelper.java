/*
 * Writes a class into an XML attribute; the default writes the name from Class.getName() under the
 * given key.
 */
package com.fr.stable.xml.helper;

import com.fr.stable.xml.XMLPrintWriter;

public interface XMLWriteHelper {
    
    static final XMLWriteHelper DEFAULT = new XMLWriteHelper() {
        @Override
        public void classAttr(XMLPrintWriter writer, Class<?> cls, String key) {
            writer.attr(key, cls.getName());
        }
    };
    
    void classAttr(XMLPrintWriter writer, Class<?> cls, String key);
}
