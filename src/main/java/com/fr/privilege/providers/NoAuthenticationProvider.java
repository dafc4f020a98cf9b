package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * No user store is set up: only the root manager of privilege.xml can sign in.
 */
public class NoAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = -3381870539426394785L;

    /**
     * The outcome is read back from auth after isRootManager has looked at it, not taken from a
     * return value.
     */
    public boolean authenticate(Authentication auth) throws Exception {
        isRootManager(auth);
        return auth.isAuthenticated();
    }

    public int uType() {
        return NO_TYPE;
    }

    /**
     * Nothing is saved for this provider, so reading and writing XML do nothing.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
