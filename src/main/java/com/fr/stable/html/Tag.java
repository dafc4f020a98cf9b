/*
 * Builds one element's opening and closing tags with no content. Attributes and style properties
 * are kept in two ordered maps, which attr and css edit. toString joins them into the markup.
 */
package com.fr.stable.html;

import com.fr.stable.CodeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTML element under construction: a name, attributes and inline style; toString gives its
 * HTML.
 */
public class Tag {

    private final String name;
    /**
     * Insertion order is print order. Setting an existing key again keeps its place, while
     * removing and re-adding it moves it to the end.
     */
    private final Map<String, String> attrs = new LinkedHashMap<String, String>();
    private final Map<String, String> styles = new LinkedHashMap<String, String>();

    public Tag(String name) {
        this.name = name;
    }

    /**
     * Sets an attribute; a null value removes it.
     */
    public Tag attr(String key, String value) {
        // Removing on null means getAttr answers null for both a removed key and one never set.
        if (value == null) {
            attrs.remove(key);
        } else {
            attrs.put(key, value);
        }
        return this;
    }

    public String getAttr(String key) {
        return attrs.get(key);
    }

    /**
     * Sets a style property; a null value removes it.
     */
    public Tag css(String key, String value) {
        if (value == null) {
            styles.remove(key);
        } else {
            styles.put(key, value);
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            // Only the value is passed through htmlEncode; the element name and attribute keys are
            // written as given.
            sb.append(' ').append(entry.getKey()).append("=\"").append(CodeUtils.htmlEncode(entry.getValue())).append('"');
        }
        // With no style set, no style attribute is written at all.
        if (!styles.isEmpty()) {
            StringBuilder style = new StringBuilder();
            for (Map.Entry<String, String> entry : styles.entrySet()) {
                style.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
            }
            // Each property is written as key:value; and the joined text is encoded as one value.
            // For example, width 10px gives style="width:10px;" before encoding.
            sb.append(" style=\"").append(CodeUtils.htmlEncode(style.toString())).append('"');
        }
        return sb.append("></").append(name).append('>').toString();
    }
}
