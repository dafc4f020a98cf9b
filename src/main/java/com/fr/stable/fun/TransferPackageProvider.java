package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * Maps class names written by older versions (or other packages) to the classes that read them now.
 */
public interface TransferPackageProvider extends Mutable {

    /**
     * @return whether this provider maps the class name
     */
    boolean accept(String className);

    /**
     * @return the class name to load instead
     */
    String transfer(String className);
}
