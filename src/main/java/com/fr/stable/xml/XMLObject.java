package com.fr.stable.xml;

/**
 * A reader that holds the object it builds; subclasses set obj in readXML.
 */
public abstract class XMLObject implements XMLReadable {

    /**
     * Subclasses replace this in readXML; getObject returns the last value set.
     */
    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }
}
