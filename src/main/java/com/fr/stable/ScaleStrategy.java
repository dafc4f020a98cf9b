/*
 * Picks how images are resized for a Graphics target: parse matches the graphics' runtime class
 * against each constant's classes, and the chosen constant's scale either returns the image
 * unchanged or rescales it with a quality hint.
 */
package com.fr.stable;

import com.lowagie.text.pdf.PdfGraphics2D;

import java.awt.Graphics;
import java.awt.Image;

import org.freehep.graphicsio.swf.SWFGraphics2D;

import sun.java2d.SunGraphics2D;

public enum ScaleStrategy {

    //原始图像
    ORIGIN(PdfGraphics2D.class, SWFGraphics2D.class),

    //按比例缩放
    SCALE(SunGraphics2D.class) {

        @Override
        public Image scale(Image image, int imageWidth, int imageHeight) {
            return image.getScaledInstance(imageWidth, imageHeight, getImageScale(image, imageWidth, imageHeight));
        }
    },
    ;

    //判断是否超过1.5倍
    private static final float  IMAGE_SCALE = 1.5F;

    private Class[] classes;

    ScaleStrategy(Class... classes) {
        this.classes = classes;
    }


    /**
     * Chooses SCALE_SMOOTH when either dimension grows by more than IMAGE_SCALE, else SCALE_FAST;
     * width 100 to 160 gives 1.6, smooth, while 100 to 150 gives exactly 1.5, fast.
     */
    public int  getImageScale(Image image, int targetWidth, int targetHeight) {
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        boolean smallScale = targetWidth / (double) width > IMAGE_SCALE || targetHeight / (double) height > IMAGE_SCALE;
        return smallScale ? Image.SCALE_SMOOTH : Image.SCALE_FAST;
    }

    public Image scale(Image image, int width, int height) {
        return image;
    }
    
    /**
     * Constants are tried in declaration order and the first class StableUtils.classInstanceOf
     * accepts wins; a graphics matching none falls back to ORIGIN.
     */
    public static ScaleStrategy parse(Graphics graphics) {
        for (ScaleStrategy graphicsScale : ScaleStrategy.values()) {
            for (Class clazz : graphicsScale.classes) {
                if (StableUtils.classInstanceOf(graphics.getClass(), clazz)) {
                    return graphicsScale;
                }
            }
        }
        
        return ORIGIN;
    }
}
