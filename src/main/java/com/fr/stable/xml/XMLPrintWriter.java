package com.fr.stable.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML element by element: startTAG opens an element, attr adds attributes to the element
 * just opened, textNode writes its text, end closes it. The document's root element gets the
 * attribute xmlVersion (XMLVersion.CURRENT). Null attribute values are left out.
 */
public class XMLPrintWriter {

    private static final String INDENT = "  ";

    private final PrintWriter out;
    private final Deque<String> tags = new ArrayDeque<String>();
    // the start tag written last is still open for attributes ("<tag a=..." without '>')
    private boolean tagOpen;
    // the innermost element has text, so its end tag follows on the same line
    private boolean hasText;
    private boolean rootWritten;

    private XMLPrintWriter(Writer writer) {
        // An existing PrintWriter is reused, not wrapped again. PrintWriter never throws, so write
        // errors only show in flush().
        this.out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
    }

    /**
     * A writer to the stream (UTF-8) that starts with the XML declaration.
     */
    public static XMLPrintWriter create(OutputStream out) {
        return create(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    public static XMLPrintWriter create(Writer writer) {
        XMLPrintWriter xml = new XMLPrintWriter(writer);
        // No newline here: each startTAG begins with '\n', so the root element starts on the
        // second line.
        xml.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return xml;
    }

    public XMLPrintWriter startTAG(String tag) {
        // The parent's start tag still lacks its '>', which must come before the child is written.
        closeStartTag();
        out.print('\n');
        // Indents by depth before the push: the root gets none, its child two spaces, a grandchild
        // four.
        indent(tags.size());
        out.print('<');
        out.print(tag);
        tags.push(tag);
        tagOpen = true;
        hasText = false;
        // Only the first element written gets xmlVersion. It comes before any attribute the caller
        // adds.
        if (!rootWritten) {
            rootWritten = true;
            attr(XMLVersion.ATTR, XMLVersion.CURRENT.toString());
        }
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        // An attribute may only follow startTAG or another attr. After text or a child, '>' has
        // already been written.
        if (!tagOpen) {
            throw new IllegalStateException("No open start tag for attribute " + name);
        }
        // A null value leaves the attribute out entirely, so a reader falls back to its default.
        if (value != null) {
            out.print(' ');
            out.print(name);
            out.print("=\"");
            out.print(escape(value, true));
            out.print('"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Writes the class of the element's object (attribute "class"), read back by
     * XMLableReader.getAttrAsClass().
     */
    public XMLPrintWriter classAttr(Class cls) {
        return attr(XMLableReader.CLASS_ATTR, cls.getName());
    }

    /**
     * Writes the text of the element just opened; null writes nothing.
     */
    public XMLPrintWriter textNode(String text) {
        closeStartTag();
        if (text != null) {
            out.print(escape(text, false));
        }
        // Set even for null text, so end() writes "<a></a>" on one line rather than "<a/>".
        hasText = true;
        return this;
    }

    public XMLPrintWriter end() {
        // ArrayDeque.pop throws NoSuchElementException when end() is called more often than
        // startTAG.
        String tag = tags.pop();
        // An element with no text and no children is self-closed: "<a/>".
        if (tagOpen) {
            out.print("/>");
            tagOpen = false;
        } else {
            // After child elements, the end tag goes on its own line. It is indented to this
            // element's depth, which is tags.size() after the pop.
            if (!hasText) {
                out.print('\n');
                indent(tags.size());
            }
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        // Reset so that the parent's end tag, which follows this child, starts on a new line.
        hasText = false;
        return this;
    }

    /**
     * Flushes the output; a failed write so far is reported here.
     */
    public void flush() throws IOException {
        out.flush();
        // PrintWriter swallows IOExceptions; checkError is the only way to learn that an earlier
        // write failed.
        if (out.checkError()) {
            throw new IOException("XML could not be written");
        }
    }

    public void close() {
        out.close();
    }

    private void closeStartTag() {
        if (tagOpen) {
            out.print('>');
            tagOpen = false;
        }
    }

    private void indent(int depth) {
        for (int i = 0; i < depth; i++) {
            out.print(INDENT);
        }
    }

    /**
     * Escapes markup characters; characters XML 1.0 cannot hold are dropped.
     */
    static String escape(String s, boolean inAttr) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    // Quotes only need escaping inside attributes, since attribute values are
                    // delimited by '"'.
                    sb.append(inAttr ? "&quot;" : "\"");
                    break;
                // CR is always escaped; a parser would otherwise turn it into LF.
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\n':
                case '\t':
                    // In attributes, LF and tab become "&#10;" and "&#9;"; left raw, a parser
                    // would read them back as spaces.
                    sb.append(inAttr ? "&#" + (int) c + ";" : String.valueOf(c));
                    break;
                default:
                    // Other control characters below 0x20, and U+FFFE and U+FFFF, are not allowed
                    // in XML 1.0 and are dropped.
                    if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
