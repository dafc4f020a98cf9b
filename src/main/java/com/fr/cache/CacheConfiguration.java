/*
 * Starts at 10000 elements and 120 seconds each. readXML takes all three limits from the
 * attributes of the current tag, and writeXML writes all three back as attributes of the tag the
 * caller has opened.
 */
package com.fr.cache;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Size and expiry of an FRCache, kept as attributes of its tag in cache.xml, e.g.
 * &lt;DBConfig maxElementsInMemory="10000" timeToLiveSeconds="120" timeToIdleSeconds="120"/&gt;.
 * A size or time of 0 means no limit.
 */
public class CacheConfiguration implements XMLReadable, XMLWriter {

    private static final int DEFAULT_MAX_ELEMENTS = 10000;
    private static final int DEFAULT_SECONDS = 120;

    private int maxElementsInMemory = DEFAULT_MAX_ELEMENTS;
    private int timeToLiveSeconds = DEFAULT_SECONDS;
    private int timeToIdleSeconds = DEFAULT_SECONDS;

    public CacheConfiguration() {
    }

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public int getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public int getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void readXML(XMLableReader reader) {
        // Attributes are read only on the attribute event, and child nodes are ignored. A missing
        // attribute gets its default rather than its earlier value, so a tag with only
        // maxElementsInMemory="500" resets both times to 120.
        if (reader.isAttr()) {
            maxElementsInMemory = reader.getAttrAsInt("maxElementsInMemory", DEFAULT_MAX_ELEMENTS);
            timeToLiveSeconds = reader.getAttrAsInt("timeToLiveSeconds", DEFAULT_SECONDS);
            timeToIdleSeconds = reader.getAttrAsInt("timeToIdleSeconds", DEFAULT_SECONDS);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes attributes only, so the caller must already have started the tag, such as
        // DBConfig.
        writer.attr("maxElementsInMemory", maxElementsInMemory).attr("timeToLiveSeconds", timeToLiveSeconds)
                .attr("timeToIdleSeconds", timeToIdleSeconds);
    }
}
