/*
 * A static map from id to Trace; submit replaces any earlier entry for the id, then starts the
 * trace.
 */
package com.fr.trace;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TracePool {
    private static Map<String, Trace> map = new HashMap<String, Trace>();

    public static void submit(String id, Trace trace) throws IOException {
        map.put(id,trace);
        trace.start();
    }

    public static Trace getTrace(String id){
        return map.get(id);
    }
}
