/*
 * Round-trips objects through the XML layer. Settings is written by XMLTools.writeOutputStreamXML
 * and read back by readInputStreamXML, which calls its readXML. Typed values go through
 * GeneralXMLTools.writeObject and readObject, XMLable objects through writeXMLable and
 * readXMLable, and class attributes through the default write and read helpers. Further tests
 * cover blank element text, where the reader takes its XML version from, malformed input, and the
 * XML form of LogUtils log records.
 */
package com.fr.stable.xml;

import com.fr.general.LogRecordTime;
import com.fr.general.LogUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.helper.XMLReadHelper;
import com.fr.stable.xml.helper.XMLWriteHelper;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class XMLToolsTest {

    /**
     * A settings object as the file managers write it: its own root tag, attributes, text and
     * nested elements.
     */
    public static class Settings implements XMLable {
        String name;
        int port;
        boolean enabled;
        String text;
        List<Object> values = new ArrayList<Object>();

        /**
         * Only child nodes are handled, chosen by tag name. Missing attributes fall back to null,
         * -1 and false.
         */
        public void readXML(XMLableReader reader) {
            if (reader.isChildNode()) {
                String tag = reader.getTagName();
                if ("Attr".equals(tag)) {
                    name = reader.getAttrAsString("name", null);
                    port = reader.getAttrAsInt("port", -1);
                    enabled = reader.getAttrAsBoolean("enabled", false);
                } else if ("Text".equals(tag)) {
                    text = reader.getElementValue();
                } else if ("Values".equals(tag)) {
                    // Values hands its children to a nested callback, so each child element
                    // becomes one entry of values through readObject, in document order.
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode()) {
                                values.add(GeneralXMLTools.readObject(reader));
                            }
                        }
                    });
                }
            }
        }

        /**
         * Settings opens its own root tag. Each startTAG is matched by an end, and the last two
         * ends close Values and then Settings.
         */
        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("Settings");
            writer.startTAG("Attr").attr("name", name).attr("port", port).attr("enabled", enabled).end();
            writer.startTAG("Text").textNode(text).end();
            writer.startTAG("Values");
            for (Object value : values) {
                GeneralXMLTools.writeObject(writer, value);
            }
            writer.end();
            writer.end();
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Collects the whole written document, declaration included, as bytes.
     */
    private static byte[] write(XMLWriter writer) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLTools.writeOutputStreamXML(writer, out);
        return out.toByteArray();
    }

    @Test
    public void writesAndReadsBackAFile() throws Exception {
        Settings settings = new Settings();
        // The name holds <, & and quotes and the text holds a newline and non-ASCII characters, so
        // the round trip checks escaping and UTF-8 encoding.
        settings.name = "a<b & \"c\"";
        settings.port = 8080;
        settings.enabled = true;
        settings.text = "line1\nline2 \u4e2d\u6587";
        // One value of each type, null included. List equality after reading needs each value back
        // with its own class; BigDecimal.equals also compares scale, so "12.340" must come back
        // with scale 3, not as 12.34.
        settings.values.add(42);
        settings.values.add(7L);
        settings.values.add(1.5d);
        settings.values.add(Boolean.TRUE);
        settings.values.add(new BigDecimal("12.340"));
        settings.values.add(new Date(123456789L));
        settings.values.add("plain");
        settings.values.add(null);

        byte[] xml = write(settings);
        String text = new String(xml, StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
        // The root tag of the written file carries xmlVersion with XMLVersion.CURRENT.
        assertTrue(text, text.contains("<Settings xmlVersion=\"" + XMLVersion.CURRENT + "\">"));

        Settings read = new Settings();
        XMLTools.readInputStreamXML(read, new ByteArrayInputStream(xml));
        assertEquals(settings.name, read.name);
        assertEquals(8080, read.port);
        assertTrue(read.enabled);
        assertEquals(settings.text, read.text);
        assertEquals(settings.values, read.values);
    }

    @Test
    public void xmlableObjectsKeepTheirClass() throws Exception {
        Settings inner = new Settings();
        inner.name = "inner";
        inner.values.add("x");
        XMLPrintWriter writer;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer = XMLPrintWriter.create(out);
        writer.startTAG("Root");
        // The same Settings is written under Item and under Value; on reading, Item goes to
        // readXMLable and any other child to readObject.
        GeneralXMLTools.writeXMLable(writer, inner, "Item");
        GeneralXMLTools.writeObject(writer, inner, "Value");
        writer.end();
        writer.flush();

        final List<Object> read = new ArrayList<Object>();
        XMLTools.readInputStreamXML(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Item".equals(reader.getTagName())) {
                    read.add(GeneralXMLTools.readXMLable(reader));
                } else if (reader.isChildNode()) {
                    read.add(GeneralXMLTools.readObject(reader));
                }
            }
        }, new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, read.size());
        for (Object o : read) {
            // Settings writes its own root tag, read back as the child of Item / Value
            assertTrue(o instanceof Settings);
        }
    }

    @Test
    public void classAttrWrittenByTheDefaultHelperIsReadBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Item");
        // classAttr stores the class under attribute "impl" of Item, and getAttrAsClass must
        // resolve it back to the same Class.
        XMLWriteHelper.DEFAULT.classAttr(writer, Settings.class, "impl");
        writer.end();
        writer.flush();
        XMLableReader reader = XMLableReader.createXMLableReader(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(Settings.class, XMLReadHelper.DEFAULT.getAttrAsClass(reader, "impl"));
    }

    @Test
    public void blankTextIsKeptOnlyWhenAsked() throws Exception {
        // The element holds two spaces: getElementValue gives "", and readObject gives null
        // without the flag and "" with it. Only after ckeckBlankContent is set does the raw "  "
        // come back.
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader("<O>  </O>"));
        assertEquals("", reader.getElementValue());
        assertNull(GeneralXMLTools.readObject(reader));
        assertEquals("", GeneralXMLTools.readObject(reader, true));
        reader.ckeckBlankContent = true;
        assertEquals("  ", GeneralXMLTools.readObject(reader, true));
    }

    @Test
    public void versionComesFromTheRootOrTheXMLVersionElement() throws Exception {
        // With no version given, the reader is not after the threshold. A value from an XMLVersion
        // child element counts as after it, while the root attribute's value here does not.
        XMLableReader old = XMLableReader.createXMLableReader(new StringReader("<P/>"));
        assertFalse(old.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION());
        XMLableReader child = XMLableReader.createXMLableReader(new StringReader("<P><XMLVersion>20150101</XMLVersion></P>"));
        assertTrue(child.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION());
        XMLableReader root = XMLableReader.createXMLableReader(new StringReader("<P xmlVersion=\"20100101\"/>"));
        assertFalse(root.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION());
    }

    @Test
    public void badXMLIsReported() throws Exception {
        try {
            // Unclosed tags reach the caller as a SAXException. readXMLLogRecords instead answers
            // non-XML input with an empty array.
            XMLTools.readInputStreamXML(new Settings(), new ByteArrayInputStream("<Settings><Attr>".getBytes("UTF-8")));
            fail("malformed XML must not be read");
        } catch (org.xml.sax.SAXException expected) {
            // reported to the caller
        }
        LogRecordTime[] records = LogUtils.readXMLLogRecords(new ByteArrayInputStream("not xml".getBytes("UTF-8")));
        assertEquals(0, records.length);
    }

    @Test
    public void logRecordsRoundTrip() throws Exception {
        // The angle brackets in the message check escaping. Time, level and message must come back
        // unchanged and in order.
        LogRecordTime[] records = {
                new LogRecordTime(new Date(1000L), Level.WARNING, "disk <full>"),
                new LogRecordTime(new Date(2000L), Level.INFO, "started")
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LogUtils.writeXMLFileLogRecords(records, out);
        LogRecordTime[] read = LogUtils.readXMLLogRecords(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, read.length);
        assertEquals(new Date(1000L), read[0].getTime());
        assertEquals(Level.WARNING, read[0].getLevel());
        assertEquals("disk <full>", read[0].getMessage());
        assertEquals("started", read[1].getMessage());
    }
}
