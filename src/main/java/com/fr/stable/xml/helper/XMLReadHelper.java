package com.fr.stable.xml.helper;

import com.fr.stable.xml.XMLableReader;

public interface XMLReadHelper {
    
    /**
     * The default resolves the attribute value as a fully qualified class name and ignores the
     * reader.
     */
    static final XMLReadHelper DEFAULT = new XMLReadHelper() {
        @Override
        public Class<?> getAttrAsClass(XMLableReader reader, String key) throws ClassNotFoundException {
            return Class.forName(key);
        }
    };
    
    Class<?> getAttrAsClass(XMLableReader reader, String key) throws ClassNotFoundException;
}
