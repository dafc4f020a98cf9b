/*
 * Checks the JSON factory and the JSON classes it builds: parsing objects, arrays and ordered
 * objects, building from lists and maps, and the print hooks for array providers, raw JSON strings
 * and nested maps. The last test shows that malformed text, wrong types, missing keys and
 * non-finite numbers all raise the checked JSONException, while the opt accessors fall back to
 * defaults instead.
 */
package com.fr.json;

import com.fr.stable.ArrayProvider;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JSONFactoryTest {

    @Test
    public void createsEachKindOfJSON() throws Exception {
        // The OBJECT strategy parses the text into a JSONObject whose nested array and object
        // become JSONArray and JSONObject values.
        JSONObject object = JSONFactory.createJSON(JSON.OBJECT, "{\"a\":1,\"b\":[true,null,\"x\"],\"c\":{\"d\":2.5}}");
        assertEquals(1, object.getInt("a"));
        // The decimal comes back as a Number, compared through doubleValue with zero tolerance.
        assertEquals(2.5, ((Number) object.getJSONObject("c").get("d")).doubleValue(), 0);
        JSONArray b = (JSONArray) object.get("b");
        assertEquals(3, b.length());
        assertEquals(Boolean.TRUE, b.get(0));
        // Printing, reparsing and printing again gives the same text, so toString is stable across
        // a round trip.
        assertEquals(object.toString(), new JSONObject(object.toString()).toString());

        JSONArray array = JSONFactory.createJSON(JSON.ARRAY, "[1,\"two\",{\"k\":\"v\"}]");
        assertEquals("v", array.getJSONObject(2).getString("k"));

        // a null strategy gives a JSONObject
        Object fallback = JSONFactory.createJSON(null, "{\"k\":\"v\"}");
        assertTrue(fallback instanceof JSONObject);
        // The cast picks the one-argument overload, which also falls back to a JSONObject for a
        // null strategy.
        assertTrue(JSONFactory.createJSON((JSON<JSONObject>) null) instanceof JSONObject);

        // A list becomes a JSON array in list order.
        assertEquals("[\"p\",\"q\"]", JSONFactory.createJSON(Arrays.asList("p", "q")).toString());
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("z", 1);
        map.put("y", "s\"q");
        // LINKED_OBJECT keeps insertion order, z before y, and the quote inside the value is
        // escaped as a backslash and quote.
        assertEquals("{\"z\":1,\"y\":\"s\\\"q\"}", JSONFactory.createJSON(JSON.LINKED_OBJECT, map).toString());
    }

    @Test
    public void linkedObjectsKeepTheOrder() throws Exception {
        // Keys come back in source order z, a, m, and the nested object keeps y before b in the
        // printed text too.
        LinkedJSONObject linked = new LinkedJSONObject("{\"z\":1,\"a\":{\"y\":1,\"b\":2},\"m\":3}");
        Iterator<String> keys = linked.keys();
        assertEquals("z", keys.next());
        assertEquals("a", keys.next());
        assertEquals("m", keys.next());
        assertEquals("{\"z\":1,\"a\":{\"y\":1,\"b\":2},\"m\":3}", linked.toString());
    }

    @Test
    public void printHooksWriteArrayProvidersAndJSONStrings() throws Exception {
        // A provider of length 2 whose elements are "first" and the number 2.
        ArrayProvider provider = new ArrayProvider() {
            public int length() {
                return 2;
            }

            public Object elementAt(int index) {
                return index == 0 ? "first" : 2;
            }
        };
        JSONObject jo = JSONObject.create().put("list", provider).put("own", new JSONString() {
            public String toJSONString() {
                return "{\"raw\":true}";
            }
        }).put("nested", Collections.singletonMap("k", JSONObject.create().put("n", 1)));
        // Each value is printed by its own hook: the provider as an array, the JSONString raw from
        // toJSONString, and the map as a nested object.
        assertEquals("[\"first\",2]", new JSONObject(jo.toString()).get("list").toString());
        assertEquals("{\"raw\":true}", new JSONObject(jo.toString()).get("own").toString());
        assertEquals("{\"k\":{\"n\":1}}", new JSONObject(jo.toString()).get("nested").toString());
        try {
            // Null content is rejected with a JSONException whose message is "Null pointer".
            ArrayProviderToStringHelper.INSTANCE.toString(null);
            fail("null content is rejected");
        } catch (JSONException expected) {
            assertEquals("Null pointer", expected.getMessage());
        }
    }

    @Test
    public void errorsAreCheckedJSONExceptions() throws Exception {
        // Each text is malformed in its own way: a missing value, a missing colon, an unclosed
        // array, text after the object, and empty input.
        for (String bad : new String[]{"{\"a\":", "{\"a\" 1}", "[1,2", "{\"a\":1} tail", ""}) {
            try {
                JSONFactory.createJSON(JSON.OBJECT, bad);
                fail("parsed: " + bad);
            } catch (JSONException expected) {
                // malformed
            }
        }
        // Casting to Object selects the constructor that takes an array object, so the String
        // array becomes a JSON array.
        assertEquals("[\"t1\",\"t2\"]", new JSONArray((Object) new String[]{"t1", "t2"}).toString());
        try {
            new JSONArray((Object) Integer.valueOf(3));
            fail("an int is no array");
        } catch (JSONException expected) {
            // not an array
        }
        try {
            new JSONArray("{}");
            fail("an object is no array");
        } catch (JSONException expected) {
            // malformed
        }
        JSONObject jo = new JSONObject("{\"s\":\"abc\"}");
        try {
            jo.get("missing");
            fail();
        } catch (JSONException expected) {
            // missing key
        }
        try {
            jo.getInt("s");
            fail();
        } catch (JSONException expected) {
            // not a number
        }
        try {
            // NaN is refused on put, so the key is never added.
            jo.put("n", Double.NaN);
            fail();
        } catch (JSONException expected) {
            // not finite
        }
        assertEquals("dflt", jo.optString("missing", "dflt"));
        // optBoolean on the text "abc" gives false instead of throwing as getInt does.
        assertFalse(jo.optBoolean("s"));
        assertFalse(jo.has("n"));
    }
}
