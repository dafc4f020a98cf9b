package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLable;

/**
 * Checks sign-in attempts (saved as AP in privilege.xml).
 */
public interface AuthenticationProvider extends XMLable {

    /**
     * @return whether the attempt is let in; it is marked authenticated and given its authorities
     * @throws Exception when the attempt cannot be checked
     */
    boolean authenticate(Authentication auth) throws Exception;

    /**
     * @return all authorities (roles) the provider knows
     */
    Authority[] listAuthorities() throws Exception;

    /**
     * @return the kind of the provider (AbstractAuthenticationProvider.NO_TYPE ... USER_TYPE)
     */
    int uType();

    boolean isDetailAuthority();
}
