/*
 * Keeps the image in a transient field, so default serialization skips it. writeObject appends the
 * encoded bytes after the default fields, and readObject decodes them back.
 */
package com.fr.base.background;

import com.fr.general.xml.GeneralXMLTools;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Carries an image through Java serialization as PNG bytes.
 */
public class ImageSerializable implements Serializable {

    private transient Image image;

    public ImageSerializable(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A null image is written as a null object.
        out.writeObject(image == null ? null : GeneralXMLTools.imageEncode(image));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // This must read in the order writeObject wrote: first the default fields, then the byte
        // array.
        this.image = GeneralXMLTools.imageDecode((byte[]) in.readObject());
    }
}
