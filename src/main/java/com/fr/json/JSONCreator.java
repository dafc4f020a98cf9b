package com.fr.json;

/**
 * An object that can describe itself as a JSONObject.
 */
public interface JSONCreator {

    /**
     * May throw any exception, so callers must handle a failure to build the JSON.
     */
    JSONObject createJSON() throws Exception;
}
