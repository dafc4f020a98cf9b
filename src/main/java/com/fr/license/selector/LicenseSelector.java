package com.fr.license.selector;

import com.fr.regist.License;

/**
 * Reads the licence from where a licence context keeps it.
 */
public interface LicenseSelector {

    /**
     * Returns the licence as read now; the shown selectors never return null.
     */
    License select();
}
