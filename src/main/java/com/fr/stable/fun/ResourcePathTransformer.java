package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * Sends reads of certain resource paths to other paths.
 */
public interface ResourcePathTransformer extends Mutable {

    /**
     * @return whether this transformer handles the path
     */
    boolean accept(String path);

    /**
     * @return the path to read instead
     */
    String transform(String path);
}
