package com.fr.json;

/**
 * An object that writes its own JSON text; JSONObject and JSONArray print it as is.
 */
public interface JSONString extends org.json.JSONString {

    /**
     * The returned text is written into the output unchanged, so it must be complete and valid
     * JSON.
     */
    String toJSONString();
}
