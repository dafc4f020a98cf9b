package com.fr.plugin.basic.version;

/**
 * A range of versions, built by VersionIntervalFactory from text such as "8.0~9.0".
 */
public interface VersionInterval {

    boolean contain(Version version);

    /**
     * Same check, with the version given as text.
     */
    boolean contain(String versionStr);
}
