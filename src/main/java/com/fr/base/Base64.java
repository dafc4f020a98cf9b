package com.fr.base;

import com.fr.log.FRLoggerFactory;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Base64 text of bytes and images (for data in JSON and data URLs).
 */
public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] bytes) {
        // Standard alphabet with "=" padding and no line breaks.
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * @param format the image format, e.g. "png"
     * @return the Base64 text of the image written in that format, or null for no image or a
     * failed write
     */
    public static String encode(Image image, String format) {
        if (image == null) {
            return null;
        }
        // ImageIO writes RenderedImages, so any Image is first turned into a BufferedImage.
        BufferedImage buffered = GraphHelper.createBufferedImageFromImage(image);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // ImageIO returns false when no writer handles the format, for example an unknown
            // format name.
            if (!ImageIO.write(buffered, format, out)) {
                return null;
            }
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
        return encode(out.toByteArray());
    }
}
