package com.fr.stable.xml.helper;

import com.fr.stable.xml.XMLableReader;

public interface XMLReadHelper {
    
    /**
     * The default resolves the value of the attribute named key as a fully qualified class name.
     */
    static final XMLReadHelper DEFAULT = new XMLReadHelper() {
        @Override
        public Class<?> getAttrAsClass(XMLableReader reader, String key) throws ClassNotFoundException {
            return Class.forName(reader.getAttrAsString(key, null));
        }
    };
    
    Class<?> getAttrAsClass(XMLableReader reader, String key) throws ClassNotFoundException;
}
