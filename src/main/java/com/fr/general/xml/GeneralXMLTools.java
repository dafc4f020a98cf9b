package com.fr.general.xml;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Base64;
import java.util.Date;

/**
 * XML forms of images, single values and XMLable objects.
 * <p>
 * An image is the element IM holding the image file (in its format, PNG by default) in Base64.
 * A value is an element (O by default) whose attribute t names its type: I, L, D, F, B, BD, BI
 * hold the number or boolean as text, DT a date (milliseconds, attribute class for subclasses of
 * Date), N null, IM an image (IM child), XMLable an object of attribute class written by its own
 * writeXML; without t the text is a string. Other type names are read by the ObjectTokenizer
 * registered in StableFactory and written for the names its ObjectXMLWriterFinder gives.
 */
public class GeneralXMLTools {

    private static final String VALUE_TAG = "O";
    private static final String TYPE_ATTR = "t";
    private static final String IMAGE_TAG = "IM";
    private static final String XMLABLE = "XMLable";

    private GeneralXMLTools() {
    }

    /**
     * Reads the image of an IM element; null when it holds none or cannot be decoded.
     */
    public static Image readImage(XMLableReader reader) {
        String text = reader.getElementValue();
        // Blank text means no image, so null is returned instead of decoding an empty array.
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // which formatted XML may add; bad padding throws IllegalArgumentException, logged
            // below.
            return imageDecode(Base64.getMimeDecoder().decode(text.trim()));
        } catch (IllegalArgumentException e) {
            FRLoggerFactory.getLogger().error("Bad image data in <" + reader.getTagName() + ">", e);
            return null;
        }
    }

    /**
     * Reads the older Image element, which holds the image file in hexadecimal.
     */
    public static Image deprecatedReadImage(XMLableReader reader) {
        String text = reader.getElementValue();
        if (text == null) {
            return null;
        }
        text = text.trim();
        // Each byte takes two hex digits, so an odd length cannot be whole bytes and the image is
        // dropped.
        if (text.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit accepts upper and lower case and gives -1 for any other character,
            // which ends the read with null.
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // Example: hi 0xA and lo 0xF give 0xAF; the cast keeps the low 8 bits, so the stored
            // byte is -81.
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return imageDecode(bytes);
    }

    /**
     * Writes the element IM with the image in the given format (png when null or unknown);
     * a null image writes nothing.
     */
    public static void writeImage(XMLPrintWriter writer, Image image, String format) {
        if (image == null) {
            return;
        }
        // Lower-casing lets names such as "JPG" match the opaque-format check in encode.
        byte[] bytes = encode(image, format == null ? "png" : format.toLowerCase());
        writer.startTAG(IMAGE_TAG).textNode(Base64.getEncoder().encodeToString(bytes)).end();
    }

    /**
     * The image as PNG file bytes.
     */
    public static byte[] imageEncode(Image image) {
        return encode(image, "png");
    }

    /**
     * The image of file bytes in any format ImageIO reads; null when they cannot be decoded.
     */
    public static Image imageDecode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return IOUtils.readImage(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private static byte[] encode(Image image, String format) {
        // ImageIO may find no JPEG or BMP writer for an image with alpha, so these formats get an
        // opaque RGB copy.
        boolean opaque = "jpg".equals(format) || "jpeg".equals(format) || "bmp".equals(format);
        BufferedImage buffered = toBufferedImage(image, opaque);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // write returns false when no writer takes the format; the partial output is cleared
            // and a PNG of an ARGB copy is written, so the bytes are then PNG whatever format was
            // asked for.
            if (!ImageIO.write(buffered, format, out)) {
                out.reset();
                ImageIO.write(toBufferedImage(image, false), "png", out);
            }
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // After an IOException this returns whatever was written, possibly no bytes, never null.
        return out.toByteArray();
    }

    private static BufferedImage toBufferedImage(Image image, boolean opaque) {
        int type = opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        // The image is reused only when its pixel type already matches; anything else is drawn
        // into a new image of the wanted type.
        if (image instanceof BufferedImage && ((BufferedImage) image).getType() == type) {
            return (BufferedImage) image;
        }
        // loads images that are still being produced (e.g. scaled instances)
        CoreGraphHelper.waitForImage(image);
        // getWidth and getHeight give -1 until the image is loaded, which is why the wait comes
        // first.
        BufferedImage buffered = CoreGraphHelper.createBufferedImage(image.getWidth(null), image.getHeight(null), type);
        Graphics2D g = buffered.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return buffered;
    }

    public static Object readObject(XMLableReader reader) {
        return readObject(reader, false);
    }

    /**
     * Reads the value of the element the reader stands on.
     *
     * @param keepEmpty an empty string value comes back as "" rather than null
     */
    public static Object readObject(XMLableReader reader, boolean keepEmpty) {
        String type = reader.getAttrAsString(TYPE_ATTR, null);
        String text = reader.getElementValue();
        if (type == null) {
            // Without t the value is a string; empty or missing text gives null unless keepEmpty,
            // so both read the same by default.
            return text == null || text.length() == 0 ? (keepEmpty ? "" : null) : text;
        }
        try {
            // N is tested before any use of the text, since a null value is written with none; the
            // other types trim the text and throw on a missing one, which the catch turns into
            // null.
            if ("N".equals(type)) {
                return null;
            } else if ("I".equals(type)) {
                return Integer.valueOf(text.trim());
            } else if ("L".equals(type)) {
                return Long.valueOf(text.trim());
            } else if ("D".equals(type)) {
                return Double.valueOf(text.trim());
            } else if ("F".equals(type)) {
                return Float.valueOf(text.trim());
            } else if ("B".equals(type)) {
                // Boolean.valueOf gives false for anything but "true" in any case; it never
                // throws.
                return Boolean.valueOf(text.trim());
            } else if ("BD".equals(type)) {
                return new BigDecimal(text.trim());
            } else if ("BI".equals(type)) {
                return new BigInteger(text.trim());
            } else if ("DT".equals(type)) {
                // DT holds epoch milliseconds; a class attribute names a Date subclass, built
                // through its constructor taking one long.
                long time = Long.parseLong(text.trim());
                String cls = reader.getAttrAsString("class", null);
                return cls == null ? new Date(time) : GeneralUtils.classForName(cls).getConstructor(long.class).newInstance(time);
            } else if (IMAGE_TAG.equals(type)) {
                // One-element array so the anonymous reader can hand the image out; it stays null
                // when there is no IM child.
                final Image[] image = new Image[1];
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode() && IMAGE_TAG.equals(r.getTagName())) {
                            image[0] = readImage(r);
                        }
                    }
                });
                return image[0];
            } else if (XMLABLE.equals(type)) {
                return readXMLable(reader);
            }
            // Any other type name goes to the tokenizer registered in StableFactory; with none
            // registered, or a null result, the value is logged and read as null.
            ObjectTokenizer tokenizer = StableFactory.getMarkedObject(ObjectTokenizer.XML_TAG, ObjectTokenizer.class);
            Object value = tokenizer == null ? null : tokenizer.tokenize(reader, type);
            if (value == null) {
                FRLoggerFactory.getLogger().error("Unknown value type \"" + type + "\" in <" + reader.getTagName() + ">");
            }
            return value;
        } catch (Exception e) {
            // Parse and reflection failures are logged and read as null instead of propagating to
            // the caller.
            FRLoggerFactory.getLogger().error("Bad value of type \"" + type + "\" in <" + reader.getTagName() + ">: " + e.getMessage(), e);
            return null;
        }
    }

    public static void writeObject(XMLPrintWriter writer, Object value) {
        writeObject(writer, value, VALUE_TAG);
    }

    /**
     * Writes the value as the element tag, in the form readObject reads.
     */
    public static void writeObject(XMLPrintWriter writer, Object value, String tag) {
        writer.startTAG(tag);
        // A null value is written as t="N" with no text.
        if (value == null) {
            writer.attr(TYPE_ATTR, "N");
        } else if (value instanceof String) {
            writer.textNode((String) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            writer.attr(TYPE_ATTR, "I").textNode(value.toString());
        } else if (value instanceof Long) {
            writer.attr(TYPE_ATTR, "L").textNode(value.toString());
        } else if (value instanceof Double) {
            writer.attr(TYPE_ATTR, "D").textNode(value.toString());
        } else if (value instanceof Float) {
            writer.attr(TYPE_ATTR, "F").textNode(value.toString());
        } else if (value instanceof Boolean) {
            writer.attr(TYPE_ATTR, "B").textNode(value.toString());
        } else if (value instanceof BigDecimal) {
            writer.attr(TYPE_ATTR, "BD").textNode(value.toString());
        } else if (value instanceof BigInteger) {
            writer.attr(TYPE_ATTR, "BI").textNode(value.toString());
        } else if (value instanceof Date) {
            writer.attr(TYPE_ATTR, "DT");
            // class is written only for subclasses; readObject builds a plain Date when it is
            // absent.
            if (value.getClass() != Date.class) {
                writer.attr("class", value.getClass().getName());
            }
            writer.textNode(String.valueOf(((Date) value).getTime()));
        } else if (value instanceof Image) {
            writer.attr(TYPE_ATTR, IMAGE_TAG);
            // Always PNG here, whatever format the image came from.
            writeImage(writer, (Image) value, "png");
        } else if (value instanceof XMLable) {
            ObjectXMLWriterFinder finder = StableFactory.getMarkedObject(ObjectXMLWriterFinder.XML_TAG, ObjectXMLWriterFinder.class);
            // A type name from the registered finder replaces the generic XMLable form, and that
            // name is then read back by the tokenizer; without one the class attribute is written
            // for readXMLable.
            String type = finder == null ? null : finder.findType(value);
            if (type == null) {
                writer.attr(TYPE_ATTR, XMLABLE).classAttr(value.getClass());
            } else {
                writer.attr(TYPE_ATTR, type);
            }
            ((XMLable) value).writeXML(writer);
        } else {
            // Any other object is written as its toString without t, so it reads back as a String.
            writer.textNode(value.toString());
        }
        writer.end();
    }

    /**
     * Reads the object of the current element's class attribute, filled by its readXML;
     * null when the class cannot be made.
     */
    public static XMLable readXMLable(XMLableReader reader) {
        try {
            // Needs an accessible no-argument constructor; a missing class, a failing constructor
            // or a class that is not XMLable all end in null.
            XMLable xmlable = (XMLable) reader.getAttrAsClass().getDeclaredConstructor().newInstance();
            reader.readXMLObject(xmlable);
            return xmlable;
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error("Cannot read object of <" + reader.getTagName() + ">: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes the element tag with the object's class and the object's own XML inside.
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xmlable, String tag) {
        // Counterpart of readXMLable: the class attribute here is what getAttrAsClass reads.
        writer.startTAG(tag).classAttr(xmlable.getClass());
        xmlable.writeXML(writer);
        writer.end();
    }
}
