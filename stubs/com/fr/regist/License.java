/*
 * STAND-IN: the product licence and its verification. A real licence is signed by the vendor and
 * checked with a key that is not part of this code, and no key is made here. This stand-in keeps
 * the licence file's bytes but verifies nothing: it refuses every function point and names no
 * item, so every licence check of the core answers "unsupported".
 */
package com.fr.regist;

/**
 * A licence as read from the licence file (or from the cloud licence server).
 */
public class License {

    private final byte[] bytes;

    /**
     * @param bytes the licence as read, null when there is none
     */
    public License(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * @return whether a licence file was read at all
     */
    public boolean isRead() {
        return bytes != null && bytes.length > 0;
    }

    /**
     * Always false: no licence can be verified here.
     */
    public boolean support(FunctionPoint point) {
        return false;
    }

    /**
     * Always null: no licence can be verified here.
     */
    public String getItem(LicenseItem item) {
        return null;
    }
}
