/*
 * Map from string names to values, parsed from JSON text and printed back, on top of org.json's
 * tokenizer and value printer. Parsing starts in the String constructor. readObject loops over the
 * name/value pairs, and readValue (also used by JSONArray) reads each value, creating nested
 * objects through newEmpty on the object passed as kind. Every key passes through
 * ParseKeyConf.DEFAULT and every value through ParseValueConf.DEFAULT before it is stored.
 * Printing goes through valueToString, which tries the ToStringConf helpers, then ArrayProvider,
 * then org.json.
 */
package com.fr.json;

import com.fr.json.helper.ParseKeyConf;
import com.fr.json.helper.ParseValueConf;
import com.fr.json.helper.ToStringConf;
import com.fr.json.helper.ToStringHelper;
import com.fr.stable.ArrayProvider;
import org.json.JSONTokener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An unordered set of name/value pairs. Parsing and printing of single values are done by org.json;
 * the parse hooks (ParseKeyConf, ParseValueConf) and print hooks (ToStringConf, ArrayProvider) are
 * applied here.
 */
public class JSONObject implements JSONString {

    public static final JSONObject EMPTY = new JSONObject();

    private final Map<String, Object> map;

    public JSONObject() {
        // An override of createMap runs inside this constructor, before any subclass field
        // initializers, so it must not depend on them.
        this.map = createMap(null);
    }

    /**
     * The map's keys are kept as strings, as a JSON object's names are.
     */
    public JSONObject(Map map) {
        this.map = createMap(null);
        if (map != null) {
            for (Object key : map.keySet()) {
                // Keys become strings through String.valueOf: an Integer key 1 becomes "1" and a
                // null key becomes "null". Keys with the same string form collapse into one entry,
                // and the one iterated last wins. Values are stored as given.
                this.map.put(String.valueOf(key), map.get(key));
            }
        }
    }

    public JSONObject(String source) throws JSONException {
        // The empty map must exist before readObject stores pairs into it.
        this();
        JSONTokener x = new JSONTokener(source);
        try {
            readObject(x);
            // Trailing text such as "{} x" is rejected, because only the end of input yields 0.
            if (x.nextClean() != 0) {
                throw new JSONException("Unexpected text after JSON object: " + source);
            }
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    public static JSONObject create(Map map) {
        return new JSONObject(map);
    }

    /**
     * The map holding the pairs; subclasses choose its kind (e.g. keeping insertion order).
     */
    protected Map<String, Object> createMap(Map map) {
        // With a map argument, the new map starts with that map's entries.
        return map == null ? new HashMap<String, Object>() : new HashMap<String, Object>(map);
    }

    /**
     * A new empty object of the same kind, for nested objects met while parsing.
     */
    JSONObject newEmpty() {
        return new JSONObject();
    }

    private void readObject(JSONTokener x) throws JSONException {
        if (x.nextClean() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        // "{}" ends here with no pairs. Otherwise back un-reads the character so the key is read
        // whole.
        if (x.nextClean() == '}') {
            return;
        }
        x.back();
        for (; ; ) {
            // The tokenizer's value may not be a string, so after the key hook it is turned into a
            // name with String.valueOf.
            Object key = ParseKeyConf.DEFAULT.objectDecode(x.nextValue());
            if (x.nextClean() != ':') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            // A repeated key replaces the earlier value. A JSON null in the text is stored as
            // org.json's NULL object, unlike put, which removes the key for a Java null.
            map.put(String.valueOf(key), readValue(x, this));
            switch (x.nextClean()) {
                case ',':
                    // A trailing comma is accepted, so "{"a":1,}" holds one pair.
                    if (x.nextClean() == '}') {
                        return;
                    }
                    x.back();
                    break;
                case '}':
                    return;
                default:
                    throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    /**
     * Reads one value; objects and arrays are read by this package, everything else by org.json.
     */
    static Object readValue(JSONTokener x, JSONObject kind) throws JSONException {
        // The next character is peeked and then pushed back, so the nested reader still sees its
        // opening brace or bracket.
        char c = x.nextClean();
        x.back();
        Object value;
        if (c == '{') {
            JSONObject jo = kind.newEmpty();
            jo.readObject(x);
            value = jo;
        } else if (c == '[') {
            // Arrays are always plain JSONArrays, but the kind is passed on, so objects inside
            // them are still created by kind.newEmpty.
            JSONArray ja = new JSONArray();
            ja.read(x, kind);
            value = ja;
        } else {
            value = x.nextValue();
        }
        // The value hook runs after a nested container has been fully read, so inner values are
        // visited before the container that holds them.
        return ParseValueConf.DEFAULT.visit(value);
    }

    /**
     * JSON text of one value, through the print hooks first and then org.json.
     */
    @SuppressWarnings("unchecked")
    static String valueToString(Object value) throws JSONException {
        // A Java null prints as the JSON literal null.
        if (value == null) {
            return "null";
        }
        // Helpers registered in ToStringConf take priority over both the ArrayProvider path and
        // org.json.
        ToStringHelper helper = ToStringConf.DEFAULT.getHelper(value);
        if (helper != null) {
            return helper.toString(value);
        }
        if (value instanceof ArrayProvider) {
            return ArrayProviderToStringHelper.INSTANCE.toString((ArrayProvider) value);
        }
        try {
            // A runtime failure from org.json becomes a checked JSONException, which toString
            // turns into a null result.
            return org.json.JSONObject.valueToString(value);
        } catch (RuntimeException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        // A null value removes the key: put("a", 1) followed by put("a", null) leaves has("a")
        // false.
        if (value == null) {
            map.remove(key);
        } else {
            // Only non-finite Double and Float values are refused; other values are stored
            // unchecked.
            testValidity(value);
            map.put(key, value);
        }
        return this;
    }

    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, Boolean.valueOf(value));
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, double value) throws JSONException {
        return put(key, Double.valueOf(value));
    }

    public JSONObject put(String key, Collection value) throws JSONException {
        // A null collection removes the key, the same as putting null.
        return put(key, (Object) (value == null ? null : new JSONArray(value)));
    }

    public JSONObject put(String key, Map value) throws JSONException {
        return put(key, (Object) (value == null ? null : new JSONObject(value)));
    }

    static void testValidity(Object value) throws JSONException {
        if ((value instanceof Double && (((Double) value).isInfinite() || ((Double) value).isNaN()))
                || (value instanceof Float && (((Float) value).isInfinite() || ((Float) value).isNaN()))) {
            throw new JSONException("JSON does not allow non-finite numbers.");
        }
    }

    public Object get(String key) throws JSONException {
        // Only a missing key fails here. A JSON null read from text is returned as org.json's NULL
        // object.
        Object value = opt(key);
        if (value == null) {
            throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] not found.");
        }
        return value;
    }

    public Object opt(String key) {
        // A null key gives null directly instead of being looked up in the map.
        return key == null ? null : map.get(key);
    }

    public boolean has(String key) {
        // This is true for keys whose parsed value was JSON null.
        return map.containsKey(key);
    }

    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    public int getInt(String key) throws JSONException {
        Object value = get(key);
        // A Number is truncated: 3.9 gives 3. Any other value is parsed from its trimmed text, so
        // " 42 " gives 42 and "4.2" fails.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not an int.", e);
        }
    }

    /**
     * Any stored value is accepted and turned into text; JSON null gives "null".
     */
    public String getString(String key) throws JSONException {
        return get(key).toString();
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map) value);
        }
        throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONObject.");
    }

    public boolean optBoolean(String key) {
        Object value = opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any non-Boolean whose text is "true" in any letter case, such as "TRUE", counts as true.
        // A missing key or any other text gives false.
        return value != null && "true".equalsIgnoreCase(value.toString());
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object value = opt(key);
        // A missing key and a JSON null both yield the default.
        return value == null || org.json.JSONObject.NULL.equals(value) ? defaultValue : value.toString();
    }

    @Override
    public String toJSONString() {
        return toString();
    }

    /**
     * The JSON text of this object, or null when a value cannot be written.
     */
    @Override
    public String toString() {
        try {
            StringBuilder sb = new StringBuilder("{");
            // Pairs are written in the map's iteration order, which a HashMap does not define.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // A length above 1 means something follows "{", so every entry after the first is
                // preceded by a comma.
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(org.json.JSONObject.quote(entry.getKey())).append(':').append(valueToString(entry.getValue()));
            }
            return sb.append('}').toString();
        } catch (JSONException e) {
            // One value that cannot be written makes the whole result null.
            return null;
        }
    }
}
