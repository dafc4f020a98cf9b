package com.fr.base;

import com.fr.stable.CoreGraphHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.SwingConstants;

/**
 * Paints images into an area by layout: 0 tiled, 1 centred, 2 stretched to the area, 3 placed by
 * the horizontal and vertical alignment (SwingConstants), 4 scaled to fit the area keeping its
 * proportions, centred. A positive specified width or height replaces the image's own size.
 */
public class GraphHelper {

    private static final int IMAGE_TILED = 0;
    private static final int IMAGE_CENTER = 1;
    private static final int IMAGE_EXTEND = 2;
    private static final int IMAGE_DEFAULT = 3;
    private static final int IMAGE_ADJUST = 4;

    private GraphHelper() {
    }

    /**
     * @param notSupportARGB the target has no alpha: the area is first filled with the current paint
     */
    public static void paintImage(Graphics2D g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int specifiedWidth, int specifiedHeight, boolean notSupportARGB) {
        paintImageMoved(g, width, height, image, layout, hAlign, vAlign, specifiedWidth, specifiedHeight, 0, 0, notSupportARGB);
    }

    /**
     * As paintImage, with the image shifted left by sx and up by sy (a scrolled area).
     */
    public static void paintImageMoved(Graphics g, int width, int height, Image image, int layout,
                                       int hAlign, int vAlign, int specifiedWidth, int specifiedHeight,
                                       int sx, int sy, boolean notSupportARGB) {
        // Nothing is painted, not even the notSupportARGB fill, for no image or an empty area.
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        if (notSupportARGB) {
            g.fillRect(0, 0, width, height);
        }
        // Until an image is loaded, Image.getWidth(null) gives -1. Waiting lets its natural size
        // be used.
        CoreGraphHelper.waitForImage(image);
        int iw = specifiedWidth > 0 ? specifiedWidth : image.getWidth(null);
        int ih = specifiedHeight > 0 ? specifiedHeight : image.getHeight(null);
        // This also keeps the tiling loop from stepping by zero and the scale below from dividing
        // by zero.
        if (iw <= 0 || ih <= 0) {
            return;
        }
        switch (layout) {
            case IMAGE_TILED:
                // Tiling starts at the scroll offset folded into one tile. With iw 50, sx 130
                // starts at -30 and sx -20 starts at -30 too, so tiles line up as the area
                // scrolls.
                for (int x = -positiveMod(sx, iw); x < width; x += iw) {
                    for (int y = -positiveMod(sy, ih); y < height; y += ih) {
                        g.drawImage(image, x, y, iw, ih, null);
                    }
                }
                break;
            case IMAGE_EXTEND:
                // Stretched to the area. iw and ih matter here only for the check above.
                g.drawImage(image, -sx, -sy, width, height, null);
                break;
            case IMAGE_ADJUST:
                // For example, area 200x100 and image 50x50 give scale 2: drawn 100x100 at (50,
                // 0).
                double scale = Math.min((double) width / iw, (double) height / ih);
                int w = (int) Math.round(iw * scale);
                int h = (int) Math.round(ih * scale);
                g.drawImage(image, (width - w) / 2 - sx, (height - h) / 2 - sy, w, h, null);
                break;
            case IMAGE_DEFAULT:
                g.drawImage(image, align(hAlign, width, iw, SwingConstants.LEFT, SwingConstants.RIGHT) - sx,
                        align(vAlign, height, ih, SwingConstants.TOP, SwingConstants.BOTTOM) - sy, iw, ih, null);
                break;
            default:
                // Layout 1 (centred) and any unknown value land here: centred at the image's own
                // size.
                g.drawImage(image, (width - iw) / 2 - sx, (height - ih) / 2 - sy, iw, ih, null);
                break;
        }
    }

    private static int positiveMod(int value, int mod) {
        // Java's % keeps the sign of value. Adding mod folds negatives in: -20 mod 50 gives 30.
        return ((value % mod) + mod) % mod;
    }

    private static int align(int alignment, int area, int size, int start, int end) {
        if (alignment == start) {
            return 0;
        }
        if (alignment == end) {
            return area - size;
        }
        // Any alignment but start or end, for example CENTER, centres.
        return (area - size) / 2;
    }

    /**
     * @return the image as an ARGB BufferedImage (the image itself when it already is one)
     */
    public static BufferedImage createBufferedImageFromImage(Image image) {
        return CoreGraphHelper.toBufferedImage(image);
    }
}
