package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.util.Map;

/**
 * How mails are sent (tag "EmailProcessor"): the session properties and the encoding of texts and
 * names.
 */
public interface EmailProcessor extends Immutable {

    /**
     * @return the mail session properties for the server
     */
    Map<String, Object> loadMailProperties(String mailHost, String encryption, String port, String fromEmailAddress, String password);

    /**
     * @return the text encoded for a mail header or body
     */
    String encodeEmailText(String content);

    /**
     * @return the charset of the personal names of addresses, empty for the default one
     */
    String charset();
}
