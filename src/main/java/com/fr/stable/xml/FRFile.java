package com.fr.stable.xml;

import java.io.Serializable;

/**
 * A file value held in a data cell: its kind (such as "image") and its bytes.
 */
public class FRFile implements Serializable {

    private final String type;
    private final byte[] bytes;

    public FRFile(String type, byte[] bytes) {
        this.type = type;
        // The array is kept as given, not copied, so the caller's later changes show here.
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
