package com.fr.stable.image.output;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes a PNG file chunk by chunk: the header, the pixel data, the end.
 */
public class PngWriter {

    /**
     * The fixed eight bytes every PNG file starts with.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final DataOutputStream out;

    public PngWriter(OutputStream out) {
        // DataOutputStream writes ints big-endian, as PNG requires for lengths and CRCs.
        this.out = new DataOutputStream(out);
    }

    /**
     * Writes the signature and the IHDR chunk (no interlace, standard compression and filters).
     */
    public void writeHeader(int width, int height, int bitDepth, int colorType) throws IOException {
        out.write(SIGNATURE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(bytes);
        header.writeInt(width);
        header.writeInt(height);
        header.writeByte(bitDepth);
        header.writeByte(colorType);
        // Compression, filter and interlace methods, all zero.
        header.writeByte(0);
        header.writeByte(0);
        header.writeByte(0);
        writeChunk("IHDR", bytes.toByteArray());
    }

    /**
     * Writes the pixel rows as one compressed IDAT chunk, each row unfiltered.
     *
     * @param data       the rows one after the other
     * @param bytesPerRow the length of a row in data
     */
    public void writeData(byte[] data, int bytesPerRow) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes a zlib stream, the form the IDAT content has to take.
        DeflaterOutputStream deflater = new DeflaterOutputStream(bytes);
        // bytesPerRow must be positive, or the loop never ends; for FRImageFactory data it is
        // width * 4, e.g. 40 for 10 pixels.
        for (int offset = 0; offset < data.length; offset += bytesPerRow) {
            // Filter type 0 (none) before each row; a short last row is written as it is.
            deflater.write(0);
            deflater.write(data, offset, Math.min(bytesPerRow, data.length - offset));
        }
        // finish completes the compressed stream without closing the byte buffer it writes to.
        deflater.finish();
        writeChunk("IDAT", bytes.toByteArray());
    }

    /**
     * Writes the IEND chunk and flushes.
     */
    public void writeEnd() throws IOException {
        writeChunk("IEND", new byte[0]);
        out.flush();
    }

    private void writeChunk(String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        // The length counts the content only; the CRC covers type and content, not the length.
        out.writeInt(content.length);
        out.write(typeBytes);
        out.write(content);
        // A CRC32 value fits in 32 bits, so the int cast keeps every bit.
        out.writeInt((int) crc.getValue());
    }
}
