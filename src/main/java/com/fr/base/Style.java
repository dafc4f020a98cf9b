package com.fr.base;

import java.io.Serializable;

/**
 * A named cell style of the server settings; getInstance gives the default style.
 */
public class Style implements Serializable {

    /**
     * Every caller of getInstance gets this one object, never a copy.
     */
    private static final Style DEFAULT_STYLE = new Style();

    protected Style() {
    }

    public static Style getInstance() {
        return DEFAULT_STYLE;
    }
}
