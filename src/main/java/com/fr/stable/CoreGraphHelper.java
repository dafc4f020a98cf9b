package com.fr.stable;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * Helpers for in-memory images.
 */
public class CoreGraphHelper {

    private CoreGraphHelper() {
    }

    /**
     * @return a transparent ARGB image; a side below 1 is made 1, as images cannot be empty
     */
    public static BufferedImage createBufferedImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * @param type one of the BufferedImage.TYPE_* constants
     * @return a new image; a side below 1 is made 1, as images cannot be empty
     */
    public static BufferedImage createBufferedImage(int width, int height, int type) {
        // BufferedImage throws for a side of 0 or less, and AWT sizes are -1 while unknown.
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), type);
    }

    /**
     * Blocks until the image is fully loaded (or has failed to load).
     */
    public static void waitForImage(Image image) {
        // A BufferedImage is already fully in memory.
        if (image == null || image instanceof BufferedImage) {
            return;
        }
        final Object lock = new Object();
        ImageObserver observer = new ImageObserver() {
            @Override
            public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
                if (done(infoflags)) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                    // Returning false asks AWT to send no more updates.
                    return false;
                }
                return true;
            }
        };
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The lock is held from the check to the wait. The observer has to take it to notify, so a
        // notify between the two cannot be lost.
        synchronized (lock) {
            // prepareImage gives false on error as well. checkImage sees the ERROR and ABORT
            // flags, without which the loop would never end.
            while (!toolkit.prepareImage(image, -1, -1, observer)
                    && !done(toolkit.checkImage(image, -1, -1, null))) {
                try {
                    // The timeout makes the loop check again even without a notify.
                    lock.wait(100);
                } catch (InterruptedException e) {
                    // The interrupt flag is kept for the caller, and the image may be left
                    // incomplete.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static boolean done(int flags) {
        // FRAMEBITS ends the wait for animated images, which may never report ALLBITS.
        return (flags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0;
    }

    /**
     * @return the image itself when it is a BufferedImage, else an ARGB copy of it
     */
    public static BufferedImage toBufferedImage(Image image) {
        if (image == null) {
            return null;
        }
        if (image instanceof BufferedImage) {
            // The input itself is returned, so drawing on the result changes it.
            return (BufferedImage) image;
        }
        waitForImage(image);
        // After a cut-short wait the sizes may be -1, giving a 1x1 image.
        BufferedImage buffered = createBufferedImage(image.getWidth(null), image.getHeight(null));
        Graphics2D g = buffered.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return buffered;
    }
}
