package com.fr.stable;

import org.w3c.dom.Document;

/**
 * An SVG document and the file it is to be written to.
 */
public interface SvgProvider {

    String getFilePath();

    /**
     * A standard org.w3c.dom document, so any DOM serializer can write it.
     */
    Document getSvgDocument();
}
