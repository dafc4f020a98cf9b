package com.fr.base.platform;

import com.fr.json.JSONArray;

/**
 * What the management platform (a later module) offers the core; it registers itself in
 * StableFactory as "PlatformProvider".
 */
public interface PlatformProvider {

    /**
     * @return the names of the company roles a designer may be given privileges for
     */
    String[] getAllCompanyRole4Designer() throws Exception;

    /**
     * @param isNeedSub whether the users of sub departments are included
     * @return the users that have a mail address
     */
    JSONArray getAllMailUsers(Boolean isNeedSub);
}
