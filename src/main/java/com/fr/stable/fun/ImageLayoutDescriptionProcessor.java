package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * Gives the css background of an image layout (tag "ImageLayoutDescriptionProcessor").
 */
public interface ImageLayoutDescriptionProcessor extends Immutable {

    /**
     * @return the css text, empty to keep the core's
     */
    String getCustomLayoutDescription(int layout);
}
