/*
 * Stand-in for the JAI codec library's ByteArraySeekableStream (no Maven Central package serves
 * it): image bytes held in memory, read by ImageCodec, which hands decoding on to javax.imageio.
 */
package com.fr.third.JAI;

import java.io.ByteArrayInputStream;

/**
 * Unlike JAI's seekable stream, this offers no seek.
 */
public class ByteArraySeekableStream extends ByteArrayInputStream {

    public ByteArraySeekableStream(byte[] src) {
        super(src);
    }
}
