package com.fr.stable;

/**
 * Maps one element of a list to a new value.
 */
public interface Mapper {

    /**
     * The returned value stands for the element in the mapped list.
     */
    Object map(Object object);
}
