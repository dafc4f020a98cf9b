package com.fr.general;

import java.security.GeneralSecurityException;

/**
 * DES text written as hex, the form of encrypted plugin descriptions (marked "<FREncrypted>").
 * The key of that form is not part of this code, so such text is not read here: decoding fails
 * and the plugin is left as it is.
 */
public abstract class DesUtils {

    /**
     * Always throws, whatever the text; callers catch it to leave the plugin as it is.
     */
    public static String decodeWithHex(String hexText) throws GeneralSecurityException {
        throw new GeneralSecurityException("Encrypted plugin description: no key to read it.");
    }
}
