package com.fr.stable.privilege;

/**
 * An authority (role) granted to a signed-in user.
 */
public interface AuthorityBridge {

    /**
     * @return the role name
     */
    String getName();
}
