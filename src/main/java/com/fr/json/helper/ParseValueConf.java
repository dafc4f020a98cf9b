/*
 * Hook that maps a parsed value to a replacement; DEFAULT returns the value unchanged.
 */
package com.fr.json.helper;

public interface ParseValueConf {

    ParseValueConf DEFAULT = new ParseValueConf() {
        @Override
        public Object visit(Object parsedValue) {
            return parsedValue;
        }
    };

    Object visit(Object parsedValue);
}
