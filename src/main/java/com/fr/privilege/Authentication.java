package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * A sign-in attempt: who (principal) with what (credentials); the provider that checks it marks
 * it authenticated and gives it the user's authorities.
 */
public interface Authentication extends Serializable {

    Object getPrincipal();

    Object getCredentials();

    boolean isAuthenticated();

    /**
     * The provider that checks the attempt sets this. An implementation may ignore it, as
     * RoleAuthentication does.
     */
    void setAuthenticated(boolean authenticated);

    AuthorityBridge[] getAuthorities();

    void setAuthorities(AuthorityBridge[] authorities);

    void setRoot(boolean root);

    /**
     * @return the role names of the user
     */
    String[] getRole();
}
