/*
 * Writes a BufferedImage to an output stream. PNG requests are encoded by PngWriter as 8-bit RGBA,
 * with pixels supplied by FRImageFactory, and every other format goes to ImageIO. Callers share
 * one lazily created instance through getInstance.
 */
package com.fr.stable.image.output;

import com.fr.stable.fun.impl.AbstractImageOutputProcessor;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImageOutputer extends AbstractImageOutputProcessor {
    private static final int BIT_DEPTH_STEP = 3;
    //一个像素 RGBA 四个Byte
    private static final int RGBA_BYTES_OFFSET = 2;
    //2 的 5次幂,一个像素占用的位数
    private static final int BYTE_OFFSET = BIT_DEPTH_STEP + RGBA_BYTES_OFFSET;
    //位深
    private static final int BIT_DEPTH = 8;
    /**
     * 6 表示带透明通道的 true color (2 表示 true color, 4 表示支持透明通道).
     */
    private static final int TRUE_COLOR_WITH_ALPHA = 6;

    private static volatile ImageOutputer instance;

    /**
     * Double-checked locking: the volatile field makes an instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static ImageOutputer getInstance() {
        if (instance == null) {
            synchronized (ImageOutputer.class) {
                if (instance == null) {
                    instance = new ImageOutputer();
                }
            }
        }
        return instance;
    }

    @Override
    public void writeImage(BufferedImage image, String formatName, OutputStream out) throws IOException {
        // Only the exact spellings "PNG" and "png" match, so a name such as "Png" falls through to
        // ImageIO.
        if ("PNG".equals(formatName) || "png".equals(formatName)) {
            PngWriter writer = new PngWriter(out);
            writer.writeHeader(image.getWidth(), image.getHeight(), BIT_DEPTH, TRUE_COLOR_WITH_ALPHA);
            // Bytes per row: width shifted left by 5 gives 32 bits per pixel, and adding 7 then
            // shifting right by 3 rounds up to whole bytes, so width 10 gives (320+7)>>3 = 40.
            writer.writeData(FRImageFactory.create(image), ((image.getWidth() << BYTE_OFFSET) + BIT_DEPTH - 1) >> BIT_DEPTH_STEP);
            writer.writeEnd();
        } else {
            ImageIO.write(image, formatName, out);
        }
    }

}
