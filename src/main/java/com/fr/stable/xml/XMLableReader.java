package com.fr.stable.xml;

import com.fr.general.GeneralUtils;
import com.fr.stable.ClassNameParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads a parsed XML document element by element. The reader stands on one element at a time;
 * readXMLObject hands that element (isAttr) and then each of its child elements (isChildNode) to
 * an XMLReadable.
 */
public class XMLableReader {

    static final String CLASS_ATTR = "class";

    /**
     * When true, an element whose text is only blanks gives that text from getElementValue instead
     * of an empty string.
     */
    public boolean ckeckBlankContent = false;

    private Element element;
    private boolean attr;
    private XMLVersion xmlVersion;

    private XMLableReader(Element root) {
        this.element = root;
        this.attr = true;
        // DOM's getAttribute gives "" for a missing attribute, so an empty value also falls back
        // to an XMLVersion child element.
        String version = root.getAttribute(XMLVersion.ATTR);
        if (version.length() == 0) {
            Element child = firstChild(root, "XMLVersion");
            // Neither attribute nor child gives null, which XMLVersion.fromString turns into the
            // oldest version (0).
            version = child == null ? null : child.getTextContent();
        }
        this.xmlVersion = XMLVersion.fromString(version);
    }

    /**
     * Parses the document; the reader stands on its root element.
     *
     * @throws Exception when the text is not well-formed XML
     */
    public static XMLableReader createXMLableReader(Reader reader) throws Exception {
        return new XMLableReader(parse(new InputSource(reader)));
    }

    public static XMLableReader createXMLableReader(InputStream in) throws Exception {
        return new XMLableReader(parse(new InputSource(in)));
    }

    private static Element parse(InputSource source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Secure processing makes the parser apply its limits, such as those on entity expansion.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // User-defined entity references stay as reference nodes, not text, so getElementValue
        // skips them. Predefined ones like "&amp;" still become text.
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(null);
        // Only the root element is kept; comments and instructions outside it are never read.
        return builder.parse(source).getDocumentElement();
    }

    /**
     * Looks only at direct children and returns the first match.
     */
    private static Element firstChild(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * Calls readable.readXML for the current element (isAttr is true), then for each child element
     * in order (isChildNode is true, the reader standing on the child). The reader stands on the
     * current element again afterwards.
     *
     * @return readable
     */
    public XMLReadable readXMLObject(XMLReadable readable) {
        // Saved so that nested readXMLObject calls, e.g. a readable reading a child with another
        // readable, leave the reader where it was.
        Element current = element;
        boolean oldAttr = attr;
        try {
            attr = true;
            readable.readXML(this);
            attr = false;
            // Walks the saved element, not the field, so moving the reader inside readXML does not
            // change the loop. Text and comment nodes are skipped.
            for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    element = (Element) n;
                    readable.readXML(this);
                    // Reset before the next sibling, whatever the child's readXML did to the
                    // reader.
                    element = current;
                    attr = false;
                }
            }
        } finally {
            // Runs even when readXML throws, so a caller that catches the error goes on from the
            // right element.
            element = current;
            attr = oldAttr;
        }
        return readable;
    }

    public String getTagName() {
        return element.getTagName();
    }

    /**
     * True while the element readXMLObject was called on is handed over.
     */
    public boolean isAttr() {
        // An element without child elements gets only this one call.
        return attr;
    }

    /**
     * True while a child element is handed over.
     */
    public boolean isChildNode() {
        return !attr;
    }

    /**
     * The text directly inside the current element, or null when it has none. Blank text comes
     * back as "" unless ckeckBlankContent is set.
     */
    public String getElementValue() {
        StringBuilder sb = null;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text and CDATA pieces are joined, and comments between them are skipped:
            // "a<!--x-->b" gives "ab".
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                if (sb == null) {
                    sb = new StringBuilder();
                }
                sb.append(n.getNodeValue());
            }
        }
        // No text node at all, as in "<a/>" or "<a><b/></a>", gives null; "<a> </a>" gives "".
        if (sb == null) {
            return null;
        }
        String text = sb.toString();
        // The text is returned untrimmed unless it is blank; "  " gives "" unless
        // ckeckBlankContent is set.
        return !ckeckBlankContent && text.trim().length() == 0 ? "" : text;
    }

    public String getAttrAsString(String name, String defaultValue) {
        // hasAttribute is used because an attribute that is present but empty gives "", not the
        // default.
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            // Blanks are trimmed, so " 12 " gives 12. Out-of-range text like "3000000000" also
            // throws NumberFormatException and gives the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            // Double.parseDouble also accepts "NaN" and "Infinity".
            return value == null ? defaultValue : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        // Any present value other than "true" in any case gives false, e.g. "yes", not the
        // default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * The class named by the attribute "class" (written by XMLPrintWriter.classAttr).
     */
    public Class getAttrAsClass() throws ClassNotFoundException {
        String name = getAttrAsString(CLASS_ATTR, null);
        if (name == null) {
            throw new ClassNotFoundException("No class attribute on <" + getTagName() + ">");
        }
        return GeneralUtils.classForName(name);
    }

    /**
     * The class named by the attribute, after the parser maps the name (e.g. an old package).
     */
    public Class getAttrAsClass(String name, ClassNameParser parser) throws ClassNotFoundException {
        String className = getAttrAsString(name, null);
        if (className == null) {
            throw new ClassNotFoundException("No " + name + " attribute on <" + getTagName() + ">");
        }
        // The parser maps the stored name before the class is loaded.
        return GeneralUtils.classForName(parser.parse(className));
    }

    /**
     * The version of the file, from its root element or set while reading its XMLVersion element.
     */
    public XMLVersion getXMLVersion() {
        return xmlVersion;
    }

    public void setXmlVersionByString(String version) {
        // Lets a readable set the version from an XMLVersion element it reads; text that is not a
        // number gives 0.
        this.xmlVersion = XMLVersion.fromString(version);
    }
}
