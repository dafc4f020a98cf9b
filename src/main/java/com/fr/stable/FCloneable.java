package com.fr.stable;

/**
 * An object with a public clone.
 */
public interface FCloneable extends Cloneable {

    /**
     * Redeclared here so clone is public through this interface.
     */
    Object clone() throws CloneNotSupportedException;
}
