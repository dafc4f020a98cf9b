package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * Replaces built-in texts with the ones of a plugin's bundle.
 */
public interface I18NTransformer extends Mutable {

    /**
     * @return the class path base name of the bundle whose keys override the built-in texts
     */
    String getLocalePath();
}
