/*
 * Ordered list of JSON values built from a collection, a Java array or JSON text, and printed back
 * as text. Parsing walks the text with org.json's JSONTokener and hands each element to
 * JSONObject.readValue, so nested objects and arrays are built by this package and scalars by
 * org.json. Printing hands each element to JSONObject.valueToString. The kind argument passed
 * through read is the JSONObject whose newEmpty creates nested objects.
 */
package com.fr.json;

import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * An ordered sequence of values, parsed and printed like JSONObject.
 */
public class JSONArray implements JSONString {

    private final List<Object> list = new ArrayList<Object>();

    public JSONArray() {
    }

    public JSONArray(Collection collection) {
        if (collection != null) {
            list.addAll(collection);
        }
    }

    /**
     * An array of the elements of a Java array.
     */
    public JSONArray(Object array) throws JSONException {
        // Anything that is not a Java array is rejected here, including a collection passed with
        // static type Object; the Collection constructor is the one that takes collections.
        if (array == null || !array.getClass().isArray()) {
            throw new JSONException("JSONArray initial value should be a string or collection or array.");
        }
        // Reflection also handles primitive arrays: int[]{1, 2} becomes the boxed elements 1 and
        // 2.
        for (int i = 0, len = java.lang.reflect.Array.getLength(array); i < len; i++) {
            list.add(java.lang.reflect.Array.get(array, i));
        }
    }

    public JSONArray(String source) throws JSONException {
        JSONTokener x = new JSONTokener(source);
        try {
            // A plain JSONObject serves as the kind, so nested objects in this text are plain
            // JSONObjects.
            read(x, new JSONObject());
            // nextClean returns 0 only at the end of input, so text such as "[1] x" fails here.
            if (x.nextClean() != 0) {
                throw new JSONException("Unexpected text after JSON array: " + source);
            }
        } catch (org.json.JSONException e) {
            // Syntax errors from the tokenizer are rethrown as this package's checked exception,
            // keeping the cause.
            throw new JSONException(e.getMessage(), e);
        }
    }

    public static JSONArray create() {
        return new JSONArray();
    }

    /**
     * An array of the map's values, in the map's order.
     */
    public static JSONArray create(Map map) {
        return new JSONArray(map == null ? null : map.values());
    }

    public static JSONArray create(Collection collection) {
        return new JSONArray(collection);
    }

    void read(JSONTokener x, JSONObject kind) throws JSONException {
        if (x.nextClean() != '[') {
            throw x.syntaxError("A JSONArray text must start with '['");
        }
        // "[]" ends here with no elements. Otherwise back un-reads the peeked character so
        // readValue starts at the element's first character.
        if (x.nextClean() == ']') {
            return;
        }
        x.back();
        for (; ; ) {
            list.add(JSONObject.readValue(x, kind));
            switch (x.nextClean()) {
                case ',':
                    // A trailing comma is accepted: "[1,2,]" gives two elements.
                    if (x.nextClean() == ']') {
                        return;
                    }
                    x.back();
                    break;
                case ']':
                    return;
                default:
                    throw x.syntaxError("Expected a ',' or ']'");
            }
        }
    }

    public int length() {
        return list.size();
    }

    public Object get(int index) throws JSONException {
        // An out-of-range index and a stored null both end up as "not found", even though
        // put(Object) can store null.
        Object value = index < 0 || index >= list.size() ? null : list.get(index);
        if (value == null) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return value;
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        // A Map element is wrapped in a new JSONObject on each call, and that object copies the
        // entries, so edits to it do not reach the stored map.
        if (value instanceof Map) {
            return new JSONObject((Map) value);
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public JSONArray put(Object value) {
        list.add(value);
        return this;
    }

    public JSONArray put(boolean value) {
        return put(Boolean.valueOf(value));
    }

    public JSONArray put(int value) {
        return put(Integer.valueOf(value));
    }

    public JSONArray put(long value) {
        return put(Long.valueOf(value));
    }

    public JSONArray put(double value) throws JSONException {
        // NaN and infinite values are refused before they are added, because JSON text cannot hold
        // them.
        JSONObject.testValidity(value);
        return put(Double.valueOf(value));
    }

    public JSONArray put(Collection value) {
        // The cast selects put(Object) rather than calling put(Collection) again.
        return put((Object) new JSONArray(value));
    }

    public JSONArray put(Map value) {
        return put((Object) new JSONObject(value));
    }

    @Override
    public String toJSONString() {
        return toString();
    }

    /**
     * The JSON text of this array, or null when a value cannot be written.
     */
    @Override
    public String toString() {
        // If any element cannot be written, the result is null rather than partial text.
        try {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(JSONObject.valueToString(list.get(i)));
            }
            return sb.append(']').toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
