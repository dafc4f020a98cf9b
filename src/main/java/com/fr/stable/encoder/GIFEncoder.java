/*
 * Turns the image into a GIF89a stream in one pass: encode reads the ARGB pixels, picks an exact
 * palette or the 216-colour cube, maps each pixel to a colour index, then writes the header,
 * colour table, optional transparency block, image descriptor, LZW data and trailer. compress and
 * output share the bit buffer, code width and next-code fields, so compress resets them at the
 * start of each run, and output widens codes by watching nextCode as compress assigns codes.
 */
package com.fr.stable.encoder;

import com.fr.stable.CoreGraphHelper;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes an image as a GIF89a file. An image of at most 256 colours keeps them exactly; a richer
 * one is reduced to a 6x6x6 colour cube. Pixels less than half opaque become transparent.
 */
public class GIFEncoder {

    private static final int MAX_CODES = 4096;
    private static final int MAX_BITS = 12;
    private static final int CUBE = 6;

    private final Image image;
    private final OutputStream out;

    private ByteArrayOutputStream data;
    private int bitBuffer;
    private int bitCount;
    private int initBits;
    private int codeSize;
    private int maxCode;
    private int nextCode;
    private boolean clearFlag;

    public GIFEncoder(Image image, OutputStream out) {
        this.image = image;
        this.out = out;
    }

    /**
     * @throws IOException when writing to the stream fails
     */
    public void encode() throws IOException {
        BufferedImage buffered = CoreGraphHelper.toBufferedImage(image);
        int width = buffered.getWidth();
        int height = buffered.getHeight();
        int[] argb = buffered.getRGB(0, 0, width, height, null, 0, width);

        Map<Integer, Integer> palette = new LinkedHashMap<Integer, Integer>();
        boolean transparent = false;
        for (int p : argb) {
            if ((p >>> 24) < 128) {
                transparent = true;
            } else if (palette.size() <= 256 && !palette.containsKey(p & 0xFFFFFF)) {
                palette.put(p & 0xFFFFFF, palette.size());
            }
        }
        // The transparent slot needs a table entry too: 255 colours plus transparency fit in 256,
        // while 256 colours plus transparency fall back to the cube.
        boolean exact = palette.size() + (transparent ? 1 : 0) <= 256;
        int colours = exact ? palette.size() : CUBE * CUBE * CUBE;
        // Transparency takes the first index after the colours, e.g. 216 with the cube.
        int transparentIndex = colours;
        int tableBits = 1;
        // Smallest power of two holding every entry, at least 2: the cube plus transparency needs
        // 217 entries, so 8 bits; three colours need 2 bits.
        while ((1 << tableBits) < colours + (transparent ? 1 : 0)) {
            tableBits++;
        }

        byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            int index;
            if ((p >>> 24) < 128) {
                index = transparentIndex;
            } else if (exact) {
                index = palette.get(p & 0xFFFFFF);
            } else {
                // Each channel is rounded to one of six levels; pure red 0xFF0000 gives levels 5,
                // 0, 0, so index (5*6+0)*6+0 = 180.
                index = (cubeLevel(p >> 16) * CUBE + cubeLevel(p >> 8)) * CUBE + cubeLevel(p);
            }
            indices[i] = (byte) index;
        }

        writeHeader(width, height, tableBits);
        // The table must have exactly 2^tableBits entries; slots beyond the used colours stay
        // black.
        byte[] table = new byte[3 << tableBits];
        if (exact) {
            for (Map.Entry<Integer, Integer> entry : palette.entrySet()) {
                putColour(table, entry.getValue(), entry.getKey());
            }
        } else {
            for (int i = 0; i < colours; i++) {
                int r = i / (CUBE * CUBE), g = i / CUBE % CUBE, b = i % CUBE;
                // Steps of 51 undo cubeLevel: level 5 maps back to 255 and level 0 to 0.
                putColour(table, i, (r * 51 << 16) | (g * 51 << 8) | (b * 51));
            }
        }
        out.write(table);
        if (transparent) {
            // Graphic control extension whose flag 1 marks transparentIndex as the transparent
            // colour.
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 1, 0, 0, (byte) transparentIndex, 0});
        }
        // Image descriptor at position 0,0 covering the whole picture, with no local colour table.
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0);
        // GIF allows no minimum code size below 2, so a 1-bit table still starts from 2.
        int minCodeSize = Math.max(2, tableBits);
        out.write(minCodeSize);
        writeSubBlocks(compress(indices, minCodeSize));
        out.write(0x3B);
        out.flush();
    }

    private static int cubeLevel(int component) {
        return ((component & 0xFF) * (CUBE - 1) + 127) / 255;
    }

    private static void putColour(byte[] table, int index, int rgb) {
        table[index * 3] = (byte) (rgb >> 16);
        table[index * 3 + 1] = (byte) (rgb >> 8);
        table[index * 3 + 2] = (byte) rgb;
    }

    private void writeHeader(int width, int height, int tableBits) throws IOException {
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(width);
        writeShort(height);
        // Packed byte: global table present, then colour resolution and table size, each stored as
        // tableBits minus one.
        out.write(0x80 | ((tableBits - 1) << 4) | (tableBits - 1));
        out.write(0);
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeSubBlocks(byte[] bytes) throws IOException {
        // GIF data goes in blocks of at most 255 bytes, each preceded by its length; a zero length
        // ends the data.
        for (int offset = 0; offset < bytes.length; offset += 255) {
            int len = Math.min(255, bytes.length - offset);
            out.write(len);
            out.write(bytes, offset, len);
        }
        out.write(0);
    }

    /**
     * Variable-length-code LZW as GIF wants it: codes start one bit wider than the colour indices,
     * grow up to 12 bits, and a clear code restarts the table when it is full.
     */
    private byte[] compress(byte[] indices, int minCodeSize) {
        data = new ByteArrayOutputStream();
        bitBuffer = 0;
        bitCount = 0;
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        initBits = minCodeSize + 1;
        codeSize = initBits;
        maxCode = (1 << codeSize) - 1;
        nextCode = clearCode + 2;
        clearFlag = false;
        Map<Integer, Integer> dictionary = new HashMap<Integer, Integer>();

        output(clearCode);
        int prefix = indices.length == 0 ? 0 : indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            // Key joins the current code (at most 12 bits) with the next 8-bit index.
            int key = (prefix << 8) | k;
            Integer code = dictionary.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            output(prefix);
            prefix = k;
            // At 4096 codes the dictionary is full: a clear code is sent and code assignment
            // restarts.
            if (nextCode < MAX_CODES) {
                dictionary.put(key, nextCode++);
            } else {
                dictionary.clear();
                nextCode = clearCode + 2;
                clearFlag = true;
                output(clearCode);
            }
        }
        output(prefix);
        output(endCode);
        if (bitCount > 0) {
            data.write(bitBuffer & 0xFF);
        }
        return data.toByteArray();
    }

    private void output(int code) {
        // Codes are packed least significant bit first, as GIF requires.
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            data.write(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
        // After a clear code the width drops back to initBits; otherwise it grows once nextCode
        // passes maxCode, e.g. from 9 to 10 bits at 512 when minCodeSize is 8. At 12 bits maxCode
        // becomes 4096, so the width never exceeds 12.
        if (clearFlag) {
            codeSize = initBits;
            maxCode = (1 << codeSize) - 1;
            clearFlag = false;
        } else if (nextCode > maxCode) {
            codeSize++;
            maxCode = codeSize == MAX_BITS ? MAX_CODES : (1 << codeSize) - 1;
        }
    }
}
