package com.fr.stable.script;

/**
 * Writes a call of one function back as text.
 */
public interface NodeStrTransfer {

    /**
     * nodes are the call's arguments; returns the whole call as formula text.
     */
    String exString(String functionName, Node[] nodes, CalculatorProvider provider);
}
