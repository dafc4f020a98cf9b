package com.fr.stable.bridge.container;

/**
 * The kinds of web resources kept in StableFactory.
 */
public enum ResourceType {
    /**
     * Each constant is a key customers subscribe to in StableCustomerRegister.
     */
    JavaScriptFile, StyleTypeFile
}
