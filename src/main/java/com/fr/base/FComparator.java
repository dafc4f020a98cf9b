package com.fr.base;

import java.util.Comparator;

/**
 * A comparator that can be kept in a template: it is cloned with what holds it.
 */
public interface FComparator extends Comparator, Cloneable {

    /**
     * Redeclared public because Object.clone is protected, so holders could not otherwise call it
     * through this type.
     */
    Object clone() throws CloneNotSupportedException;
}
