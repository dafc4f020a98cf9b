package com.fr.base.background;

import com.fr.stable.web.Repository;

import java.awt.Image;

/**
 * Turns a background image into the URL the page shows it by, in place of the image checked
 * out of the repository (class registered in StableFactory as "BackgroundImageDisplayModeProcessor").
 */
public interface BackgroundImageDisplayModeProcessor {

    /**
     * @param type the kind of the object, "image"
     * @return the URL of the image
     */
    String changeDisplayMode(Repository repository, Image image, String type);
}
