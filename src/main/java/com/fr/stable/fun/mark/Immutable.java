package com.fr.stable.fun.mark;

import com.fr.stable.fun.Level;

/**
 * An extension point of which only one implementation takes effect: the one with the highest
 * layer index.
 */
public interface Immutable extends Level {

    /**
     * @return the layer of this implementation; a higher layer wins over a lower one
     */
    int layerIndex();
}
