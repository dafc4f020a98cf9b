package com.fr.regist;

/**
 * Items a licence names besides the functions it covers.
 */
public enum LicenseItem {
    /**
     * The project the licence was given for.
     */
    ProjectName
}
