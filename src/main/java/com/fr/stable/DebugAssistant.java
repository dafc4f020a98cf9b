package com.fr.stable;

/**
 * Registered in StableFactory under its class name to switch debug mode on from code.
 */
public interface DebugAssistant {

    /**
     * @return whether debug mode is wanted
     */
    boolean requireDebug();
}
