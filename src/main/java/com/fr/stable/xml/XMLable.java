package com.fr.stable.xml;

import java.io.Serializable;

/**
 * An object that can be read from and written to XML, and cloned (prototypes are handed out as
 * clones).
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable, Serializable {

    /**
     * A public clone, widening Object's protected one, so prototypes can be copied.
     */
    Object clone() throws CloneNotSupportedException;
}
