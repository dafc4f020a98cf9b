package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * A plugin's extra language pack.
 */
public interface LocaleFinder extends Mutable {

    /**
     * @return the class path base name of the pack's bundles, e.g. "com/example/locale/plugin"
     */
    String find();
}
