/*
 * Hook that maps a source object to a decoded one and may throw JSONException; DEFAULT returns its
 * input unchanged.
 */
package com.fr.json.helper;

import com.fr.json.JSONException;

public interface ParseKeyConf {

    ParseKeyConf DEFAULT =  new ParseKeyConf() {
        @Override
        public Object objectDecode(Object source) {
            return source;
        }
    };

    Object objectDecode(Object source) throws JSONException;
}
