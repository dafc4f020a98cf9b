package com.fr.base;

import com.fr.general.IOUtils;
import com.fr.stable.CoreGraphHelper;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Image helpers of the base package.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * @param path a class-path resource, e.g. "/com/fr/base/background/images/Oak.gif"
     * @return the image, null when it cannot be read
     */
    public static BufferedImage readImage(String path) {
        return IOUtils.readImage(path);
    }

    /**
     * @return true when both are null, or of the same size with the same pixels
     */
    public static boolean imageEquals(Image a, Image b) {
        // The same object, or both null, needs no pixel work.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Converted so any kind of Image can be read pixel by pixel. Images of different types
        // with the same pixels compare equal.
        BufferedImage ba = CoreGraphHelper.toBufferedImage(a);
        BufferedImage bb = CoreGraphHelper.toBufferedImage(b);
        int w = ba.getWidth();
        int h = ba.getHeight();
        if (w != bb.getWidth() || h != bb.getHeight()) {
            return false;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // getRGB gives packed ARGB in the default colour model, so alpha differences count
                // too. The cost is width times height.
                if (ba.getRGB(x, y) != bb.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
