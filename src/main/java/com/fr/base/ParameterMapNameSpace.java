package com.fr.base;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Iterator;
import java.util.Map;

/**
 * The entries of a map as names of formulas: "$a" and "a" both give the value under "a"; a name
 * not found as written is looked for without regard to case.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private final Map map;

    private ParameterMapNameSpace(Map map) {
        this.map = map;
    }

    public static ParameterMapNameSpace create(Map map) {
        return new ParameterMapNameSpace(map);
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        if (map == null || name == null) {
            return null;
        }
        String key = name.toString();
        // Only one leading $ is dropped, so "$$a" is looked up as "$a".
        if (key.startsWith("$")) {
            key = key.substring(1);
        }
        Object value = map.get(key);
        // A key that is present with a null value is also searched again without regard to case.
        if (value == null) {
            // This is a linear scan that stops at the first non-null match. With keys differing
            // only in case, the map's iteration order decides.
            for (Iterator it = map.entrySet().iterator(); it.hasNext() && value == null; ) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getKey() != null && key.equalsIgnoreCase(entry.getKey().toString())) {
                    value = entry.getValue();
                }
            }
        }
        return value;
    }

    public String toString() {
        return "ParameterMapNameSpace" + map;
    }
}
