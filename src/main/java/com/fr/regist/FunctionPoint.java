package com.fr.regist;

import com.fr.license.exception.RegistEditionException;

/**
 * A function of the product that only some licences cover.
 */
public interface FunctionPoint {

    /**
     * @return the number of the function in a licence
     */
    int getMarker();

    String getLocaleKey();

    /**
     * @return whether the current licence covers the function
     */
    boolean support();

    /**
     * @throws RegistEditionException when the current licence does not cover the function
     */
    void checkSupport() throws RegistEditionException;
}
