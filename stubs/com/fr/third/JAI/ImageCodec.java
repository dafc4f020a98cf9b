/*
 * Stand-in for the JAI codec library's ImageCodec / ImageDecoder (no Maven Central package serves
 * them): it hands decoding on to the javax.imageio reader of the format (TIFF is built into the
 * JDK).
 */
package com.fr.third.JAI;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageCodec {

    private final String format;
    private final InputStream src;

    private ImageCodec(String format, InputStream src) {
        this.format = format;
        this.src = src;
    }

    /**
     * @param name  the format, e.g. "tiff"
     * @param src   the encoded image
     * @param param decoding options; none are supported, so it is ignored
     * @return a decoder of the stream
     */
    public static ImageCodec createImageDecoder(String name, InputStream src, Object param) {
        // Never null here, unlike JAI, which returns null for an unknown name; param is ignored.
        return new ImageCodec(name, src);
    }

    /**
     * @param page the page (image index) to decode, 0 for the first
     * @throws IOException when no reader knows the format or the data cannot be decoded
     */
    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(format);
        if (!readers.hasNext()) {
            throw new IOException("No decoder for format " + format);
        }
        ImageReader reader = readers.next();
        ImageInputStream in = ImageIO.createImageInputStream(src);
        try {
            reader.setInput(in);
            return reader.read(page);
        } finally {
            reader.dispose();
            in.close();
        }
    }
}
