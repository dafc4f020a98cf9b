package com.fr.stable.encoder;

import com.fr.stable.CoreGraphHelper;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as GIF (colours are reduced to a palette of at most 256).
 */
public class GIFEncoder {

    private final Image image;
    private final OutputStream out;

    public GIFEncoder(Image image, OutputStream out) {
        this.image = image;
        this.out = out;
    }

    /**
     * Tries the installed GIF writers in turn (some refuse e.g. very small images) and sends the
     * output of the first that succeeds.
     *
     * @throws IOException when no writer can write the image, or writing to the stream fails
     */
    public void encode() throws IOException {
        BufferedImage buffered = CoreGraphHelper.toBufferedImage(image);
        Exception failure = null;
        for (Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("gif"); it.hasNext(); ) {
            ImageWriter writer = it.next();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                ImageOutputStream ios = ImageIO.createImageOutputStream(bytes);
                try {
                    writer.setOutput(ios);
                    writer.write(buffered);
                } finally {
                    ios.close();
                }
            } catch (Exception e) {
                failure = e;
                continue;
            } finally {
                writer.dispose();
            }
            bytes.writeTo(out);
            return;
        }
        throw new IOException("No GIF writer could write the image", failure);
    }
}
