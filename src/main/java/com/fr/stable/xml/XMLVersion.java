package com.fr.stable.xml;

/**
 * The format version of a stored XML file, as a date number (yyyyMMdd). Files are written with
 * CURRENT on their root element (attribute xmlVersion); a file without one counts as the oldest.
 */
public class XMLVersion implements Comparable<XMLVersion> {

    public static final String ATTR = "xmlVersion";

    /**
     * The version from which privilege.xml holds privileges in the 7.0.5 layout.
     */
    public static final XMLVersion PRIVILGE_FOR7_0_5_XML_VERSION = new XMLVersion(20120203L);

    /**
     * Versions compare as plain numbers, so a later yyyyMMdd is always a newer format.
     */
    public static final XMLVersion CURRENT = new XMLVersion(20170720L);

    private final long version;

    private XMLVersion(long version) {
        this.version = version;
    }

    /**
     * @param text the version number; null or not a number gives the oldest version (0)
     */
    public static XMLVersion fromString(String text) {
        try {
            // Surrounding blanks are allowed by the trim. The fallback 0 sorts before every dated
            // version.
            return new XMLVersion(text == null ? 0L : Long.parseLong(text.trim()));
        } catch (NumberFormatException e) {
            return new XMLVersion(0L);
        }
    }

    public boolean isAfterPRIVILGE_FOR7_0_5_XML_VERSION() {
        // Uses >=, so a file of exactly that version already counts as the new layout.
        return compareTo(PRIVILGE_FOR7_0_5_XML_VERSION) >= 0;
    }

    @Override
    public int compareTo(XMLVersion o) {
        return Long.compare(version, o.version);
    }

    @Override
    public String toString() {
        return String.valueOf(version);
    }
}
