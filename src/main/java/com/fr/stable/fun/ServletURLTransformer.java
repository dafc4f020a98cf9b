package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * Lets a plugin change the servlet URL images are fetched from.
 */
public interface ServletURLTransformer extends Immutable {

    /**
     * Returns the servlet URL images of the given type are fetched from.
     */
    String prefixForImage(String servletURL, String type);
}
