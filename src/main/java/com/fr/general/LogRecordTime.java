/*
 * Holds one log message with its level and time, and reads and writes it as XML. readXML is called
 * once per element and fills only the field named by the child's tag, so missing or reordered
 * children are tolerated. writeXML skips null fields.
 */
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;
import java.util.logging.Level;

/**
 * One log message with its level and time. In XML it is the child elements Time (milliseconds),
 * Level and Message.
 */
public class LogRecordTime implements XMLReadable, XMLWriter {

    private Date time;
    private Level level;
    private String message;

    public LogRecordTime() {
    }

    public LogRecordTime(Date time, Level level, String message) {
        this.time = time;
        this.level = level;
        this.message = message;
    }

    public Date getTime() {
        return time;
    }

    public Level getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The call for the record's own element carries no value; only child elements do.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        String text = reader.getElementValue();
        if ("Time".equals(tag) && text != null) {
            try {
                time = new Date(Long.parseLong(text.trim()));
            } catch (NumberFormatException e) {
                // Unparsable text leaves time null instead of failing the whole read.
                time = null;
            }
        } else if ("Level".equals(tag) && text != null) {
            try {
                // Level.parse accepts a name or a number; a number with no known level yields a
                // new level of that value.
                level = Level.parse(text.trim());
            } catch (IllegalArgumentException e) {
                level = null;
            }
        } else if ("Message".equals(tag)) {
            message = text;
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        if (time != null) {
            writer.startTAG("Time").textNode(String.valueOf(time.getTime())).end();
        }
        if (level != null) {
            // Written as the int value, e.g. 950 for ERROR, so reading it back gives a level of
            // the same value.
            writer.startTAG("Level").textNode(String.valueOf(level.intValue())).end();
        }
        if (message != null) {
            writer.startTAG("Message").textNode(message).end();
        }
    }
}
