package com.fr.stable.image.output;

import java.awt.image.BufferedImage;

/**
 * Takes the pixels out of an image in the form the PNG writer wants.
 */
public class FRImageFactory {

    private static final int RGBA = 4;

    private FRImageFactory() {
    }

    /**
     * @return the pixels row by row, 4 bytes (red, green, blue, alpha) each
     */
    public static byte[] create(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // ARGB ints row by row; scansize width packs the rows with no gap between them.
        int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
        byte[] data = new byte[argb.length * RGBA];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            data[i * RGBA] = (byte) (p >> 16);
            data[i * RGBA + 1] = (byte) (p >> 8);
            data[i * RGBA + 2] = (byte) p;
            // The unsigned shift moves alpha to the end, e.g. 0x80FF0000 gives the bytes FF 00 00
            // 80.
            data[i * RGBA + 3] = (byte) (p >>> 24);
        }
        return data;
    }
}
