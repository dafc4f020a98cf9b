package com.fr.base;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail session the account of the mail server.
 */
public class MailAuthenticator extends Authenticator {

    private final String user;

    private final String password;

    public MailAuthenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Called by the mail session when the server asks for a login; it gives the same account every
     * time.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
