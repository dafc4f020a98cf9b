package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import org.xml.sax.SAXException;

import java.awt.Image;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole XML files and the XML form of texture paints.
 */
public class BaseXMLUtils {

    private BaseXMLUtils() {
    }

    /**
     * Writes the XML declaration and the writer's elements (UTF-8); a failed write is logged.
     */
    public static void writeXMLFile(OutputStream out, XMLWriter writer) {
        // Only flushed, never closed: the caller keeps owning out.
        XMLPrintWriter pw = XMLPrintWriter.create(out);
        writer.writeXML(pw);
        try {
            pw.flush();
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Parses the stream and hands its root element to the file reader; text that is not
     * well-formed XML gives fileReader.errorHandler().
     *
     * @throws Exception when the stream cannot be read
     */
    public static Object readXMLFile(InputStream in, XMLFileReader fileReader) throws Exception {
        XMLableReader reader;
        try {
            // Only parse errors give errorHandler(). An IOException from reading the stream is
            // thrown to the caller.
            reader = XMLableReader.createXMLableReader(in);
        } catch (SAXException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return fileReader.errorHandler();
        }
        return fileReader.readFileContent(reader);
    }

    /**
     * Reads a TexturePaint element: its anchor rectangle (x, y, width, height) and its IM image.
     */
    public static TexturePaint readTexturePaint(XMLableReader reader) {
        // A missing attribute reads as 0.
        final Rectangle2D rect = new Rectangle2D.Double(reader.getAttrAsDouble("x", 0), reader.getAttrAsDouble("y", 0),
                reader.getAttrAsDouble("width", 0), reader.getAttrAsDouble("height", 0));
        // A one-slot array, so the anonymous reader can hand the image back.
        final Image[] image = new Image[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
                    image[0] = GeneralXMLTools.readImage(reader);
                }
            }
        });
        // TexturePaint needs a BufferedImage. A missing IM child, or any other kind of Image,
        // gives null.
        if (!(image[0] instanceof BufferedImage)) {
            return null;
        }
        BufferedImage buffered = (BufferedImage) image[0];
        // A zero or negative size takes the image's own size. A 64x32 image with no width or
        // height gives an anchor (x, y, 64, 32).
        if (rect.getWidth() <= 0 || rect.getHeight() <= 0) {
            rect.setRect(rect.getX(), rect.getY(), buffered.getWidth(), buffered.getHeight());
        }
        return new TexturePaint(buffered, rect);
    }

    public static void writeTexturePaint(XMLPrintWriter writer, TexturePaint paint) {
        Rectangle2D rect = paint.getAnchorRect();
        writer.startTAG("TexturePaint").attr("x", rect.getX()).attr("y", rect.getY())
                .attr("width", rect.getWidth()).attr("height", rect.getHeight());
        // Written as the IM child that readTexturePaint looks for.
        GeneralXMLTools.writeImage(writer, paint.getImage(), "png");
        writer.end();
    }
}
