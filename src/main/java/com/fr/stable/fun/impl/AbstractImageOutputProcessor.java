package com.fr.stable.fun.impl;

import com.fr.stable.fun.mark.Immutable;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the writers that turn an image into the bytes of a format.
 */
public abstract class AbstractImageOutputProcessor implements Immutable {

    public static final int CURRENT_LEVEL = 1;
    /**
     * Layer zero; an implementation that returns a higher layer index takes effect instead of this
     * one.
     */
    public static final int DEFAULT_LAYER_INDEX = 0;

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return DEFAULT_LAYER_INDEX;
    }

    /**
     * Writes the image in the format (e.g. "png") to the stream.
     */
    public abstract void writeImage(BufferedImage image, String formatName, OutputStream out) throws IOException;
}
