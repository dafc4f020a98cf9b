/*
 * Tests image writing and reading. PNG with alpha must round trip pixel for pixel, TIFF bytes must
 * parse, GIF writing must keep transparency, and unreadable bytes must yield null. Pixels are
 * compared after CoreGraphHelper.toBufferedImage, so any returned Image can be checked as ARGB
 * values.
 */
package com.fr.stable;

import org.junit.Test;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ImageUtilsTest {

    /**
     * A 3 by 2 ARGB image with opaque, half-transparent and fully transparent pixels.
     */
    private static BufferedImage sample() {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFFFF0000);
        image.setRGB(1, 0, 0x8000FF00);
        image.setRGB(2, 0, 0x00000000);
        image.setRGB(0, 1, 0xFF0000FF);
        image.setRGB(1, 1, 0xFF123456);
        image.setRGB(2, 1, 0xFFFFFFFF);
        return image;
    }

    /**
     * Checks the sizes, then each pixel as hex, so a failure names the position and both ARGB
     * values.
     */
    private static void assertSamePixels(BufferedImage expected, Image actual) {
        assertNotNull(actual);
        BufferedImage got = CoreGraphHelper.toBufferedImage(actual);
        assertEquals(expected.getWidth(), got.getWidth());
        assertEquals(expected.getHeight(), got.getHeight());
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                assertEquals("pixel " + x + "," + y, Integer.toHexString(expected.getRGB(x, y)), Integer.toHexString(got.getRGB(x, y)));
            }
        }
    }

    @Test
    public void writesPngWithAlphaAndReadsItBack() throws Exception {
        BufferedImage image = sample();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageUtils.writeImage(image, "png", out);
        byte[] bytes = out.toByteArray();
        // The written bytes are recognised as PNG from their content alone.
        assertEquals(".png", StableUtils.getFileTypeFromBytes(bytes));
        // an independent reader agrees with the written file
        assertSamePixels(image, ImageIO.read(new ByteArrayInputStream(bytes)));
        // ImageUtils' own parser must return the same pixels.
        assertSamePixels(image, ImageUtils.parseImage(bytes));
    }

    @Test
    public void readsTiffBytes() throws Exception {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 2, 0xFFABCDEF);
        image.setRGB(3, 0, 0xFF102030);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The TIFF is written by ImageIO, so only the reading side of ImageUtils is tested here.
        ImageIO.write(image, "tiff", out);
        assertSamePixels(image, ImageUtils.parseImage(out.toByteArray()));
    }

    @Test
    public void writesGifThroughItsOwnEncoder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageUtils.writeImage(sample(), "gif", out);
        assertEquals(".gif", StableUtils.getFileTypeFromBytes(out.toByteArray()));
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, back.getWidth());
        // Opaque blue comes back exactly.
        assertEquals(0xFF0000FF, back.getRGB(0, 1));
        // half-opaque stays, fully transparent stays transparent
        assertEquals(0xFF00FF00, back.getRGB(1, 0));
        // The top byte is alpha, and zero means transparent.
        assertEquals(0, back.getRGB(2, 0) >>> 24);
    }

    @Test
    public void badImageBytesGiveNull() {
        assertNull(ImageUtils.parseImage("not an image at all".getBytes()));
        // Begins like a little-endian TIFF header but stops short, and must still give null rather
        // than throw.
        assertNull(ImageUtils.parseImage(new byte[]{'I', 'I', 42, 0, 1, 2, 3}));
    }
}
