package com.fr.stable.fun.mark;

/**
 * A mutable extension with work to do once it joins its set, and to undo when it leaves.
 */
public interface Aftermath {

    /**
     * Runs after the extension has been added.
     */
    void process();

    /**
     * Runs before the extension is removed.
     */
    void undo();
}
