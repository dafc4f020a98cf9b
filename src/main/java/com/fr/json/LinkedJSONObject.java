/*
 * Keeps a JSON object's pairs in the order they were put or parsed by changing the map the base
 * JSONObject builds; the static create methods mirror the constructors.
 */
package com.fr.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSONObject that keeps its pairs in insertion (or parse) order.
 */
public class LinkedJSONObject extends JSONObject {

    public LinkedJSONObject() {
        super();
    }

    public LinkedJSONObject(Map map) {
        super(map);
    }

    public LinkedJSONObject(String source) throws JSONException {
        super(source);
    }

    public static LinkedJSONObject create() {
        return new LinkedJSONObject();
    }

    public static LinkedJSONObject create(Map map) {
        return new LinkedJSONObject(map);
    }

    @Override
    protected Map<String, Object> createMap(Map map) {
        // A null map gives an empty LinkedHashMap, and a given map is copied into one, so its own
        // iteration order is kept.
        return map == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(map);
    }

    @Override
    JSONObject newEmpty() {
        return new LinkedJSONObject();
    }
}
