package com.fr.stable.xml;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads an object from an XML stream and writes one to a stream.
 */
public class XMLTools {

    private XMLTools() {
    }

    /**
     * Parses the stream and hands its root element and the root's children to the readable.
     *
     * @throws Exception when the stream cannot be read or is not well-formed XML
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        // Parsing finishes before readable sees anything: malformed XML throws and readable is
        // never called.
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        reader.readXMLObject(readable);
    }

    /**
     * Writes the XML declaration and the writer's elements (UTF-8); the stream is flushed, not
     * closed.
     */
    public static void writeOutputStreamXML(XMLWriter writer, OutputStream out) throws Exception {
        XMLPrintWriter pw = XMLPrintWriter.create(out);
        writer.writeXML(pw);
        // Flushed, not closed: the caller owns the stream. The flush also turns earlier write
        // failures into an IOException.
        pw.flush();
    }
}
