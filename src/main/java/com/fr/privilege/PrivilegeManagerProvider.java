package com.fr.privilege;

import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.file.XMLFileManagerProvider;

/**
 * The admin account and the sign-in settings (privilege.xml); on a cluster member a proxy of the
 * main server's one.
 */
public interface PrivilegeManagerProvider extends XMLFileManagerProvider {

    /**
     * The fully qualified name of this interface, used as its key. Changing it alters the key.
     */
    String KEY = "com.fr.privilege.PrivilegeManagerProvider";

    String getRootManagerName();

    String getRootManagerPassword();

    AuthenticationProvider getAuthenticationProvider();

    PrivilegeFilter getPrivilegeFilter();

    /**
     * Replaces the filter whose ID getPrivilegeFilterType reports.
     */
    void setPrivilegeFilter(PrivilegeFilter privilegeFilter);

    /**
     * @return the ID of the privilege filter, -1 without one
     */
    int getPrivilegeFilterType();
}
