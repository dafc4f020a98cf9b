package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.xml.XMLable;

/**
 * Checks and encodes user passwords (a plugin may give its own, tag "PasswordValidator").
 */
public interface PasswordValidator extends Immutable, XMLable {

    /**
     * The tag under which a validator is written to and read from XML.
     */
    String XML_TAG = "PasswordValidator";

    /**
     * Compares the passwords as they are.
     */
    PasswordValidator EMPTY_PASSWORD_VALIDATOR = new AbstractPasswordValidator() {
        // The stored password is compared without decoding, so with this validator it must be
        // stored exactly as the user types it.
        public boolean validatePassword(String realPass, String encPass) {
            return ComparatorUtils.equals(realPass, encPass);
        }
    };

    /**
     * @param realPass the password given
     * @param encPass  the password stored
     */
    boolean validatePassword(String realPass, String encPass);

    boolean validatePassword(String realPass, String encPass, String userName);

    String encodePassword(String pwd);

    String encodePassword(String pwd, String username);

    String decodePassword(String encpwd);

    /**
     * @return true when the user name plays no part
     */
    boolean shouldIgnoreUsername();

    JSONObject toJSONObject() throws JSONException;
}
