/*
 * Combines a dataset name with its parameter map into a value used as a map key. Equality and
 * hashing use both parts, and toString writes them as JSON carrying a marker so that parseName can
 * later pull the dataset name back out.
 */
package com.fr.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;

import java.util.Map;

public class DsDynamicParamsKey {

    /**
     * Used in hashCode as 31 * dsName.hashCode() + params.hashCode().
     */
    public static final int HASH_MULTIPLY_FACTOR = 31;
    private static final String DYNAMIC_MARK = "DsDynamicParamsKey";

    private String dsName;
    private Map<String, Object> params;

    public DsDynamicParamsKey(String dsName, Map<String, Object> params) {
        this.dsName = dsName;
        this.params = params;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DsDynamicParamsKey)) {
            return false;
        }
        DsDynamicParamsKey that = (DsDynamicParamsKey) o;
        // Names are compared first; params must then be equal as maps, so entry order does not
        // matter.
        if (!this.dsName.equals(that.dsName)) {
            return false;
        }
        return this.params.equals(that.params);
    }

    @Override
    public int hashCode() {
        // For example, a name hashing to 2 and params hashing to 5 give 31 * 2 + 5 = 67.
        return HASH_MULTIPLY_FACTOR * dsName.hashCode() + params.hashCode();
    }

    public static String parseName(String dsNameWithParams) {
        // Only strings that contain the marker are parsed as JSON; any other string, or JSON that
        // fails to parse, is returned unchanged as the name.
        if (dsNameWithParams.indexOf(DYNAMIC_MARK) != -1) {
            try {
                JSONObject jsonObj = new JSONObject(dsNameWithParams);
                return jsonObj.optString("dsName");
            } catch (JSONException e) {
                FRLoggerFactory.getLogger().error(e.getMessage());
                return dsNameWithParams;
            }
        }
        return dsNameWithParams;
    }

    @Override
    public String toString() {
        JSONObject jsonObj = JSONObject.create();
        try {
            jsonObj.put("dsName", dsName);
            // The params map is stored as its toString text with the marker appended, so the
            // output always contains the text that parseName looks for.
            jsonObj.put("params", params + DYNAMIC_MARK);
        } catch (JSONException e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
        }
        return jsonObj.toString();
    }
}
