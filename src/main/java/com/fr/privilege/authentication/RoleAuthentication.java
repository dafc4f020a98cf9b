/*
 * Stands for a user known only by roles. The principal and the user name are both the joined
 * string, the credentials are null, it always reports being signed in, and its setters change
 * nothing.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.ArrayUtils;
import com.fr.stable.privilege.AuthorityBridge;

/**
 * An authentication that only carries role names, joined by "&&" (as
 * PrivilegeManager.getUserRoleString writes them); it is taken as signed in.
 */
public class RoleAuthentication implements Authentication {

    private static final String CONNECTOR = "&&";

    private String roles;

    public RoleAuthentication(String roles) {
        this.roles = roles;
    }

    /**
     * @return the joined role names
     */
    public String getUserName() {
        return roles;
    }

    public Object getPrincipal() {
        return roles;
    }

    public Object getCredentials() {
        return null;
    }

    public boolean isAuthenticated() {
        return true;
    }

    public void setAuthenticated(boolean authenticated) {
    }

    public AuthorityBridge[] getAuthorities() {
        // A new Authority is made for each role on every call.
        String[] names = getRole();
        AuthorityBridge[] authorities = new AuthorityBridge[names.length];
        for (int i = 0; i < names.length; i++) {
            authorities[i] = new Authority(names[i]);
        }
        return authorities;
    }

    public void setAuthorities(AuthorityBridge[] authorities) {
    }

    public void setRoot(boolean root) {
    }

    public String[] getRole() {
        if (roles == null || roles.length() == 0) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        // split takes a regex, but "&&" holds no special characters, so it acts as plain text.
        // "admin&&sales" gives [admin, sales], and "admin&&" gives only [admin], since split drops
        // trailing empty strings.
        return roles.split(CONNECTOR);
    }
}
