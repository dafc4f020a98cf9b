package com.fr.stable.fun.mark;

import com.fr.stable.fun.Level;

/**
 * An extension point of which every plugin's implementation takes part (gathered in a set).
 */
public interface Mutable extends Level {
}
