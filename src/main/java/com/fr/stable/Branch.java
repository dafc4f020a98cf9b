package com.fr.stable;

/**
 * The release branch the product was built from (e.g. "stable"), with its release tag.
 */
public class Branch {

    private final String name;
    private final String release;

    private Branch(String name, String release) {
        this.name = name;
        this.release = release;
    }

    /**
     * @param name    the branch name; blank means "stable"
     * @param release the release tag, may be empty
     */
    public static Branch parse(String name, String release) {
        // Both values are trimmed, and a null release becomes "", so toString never prints "null".
        // Example: parse(" dev ", null) gives "dev", and parse("", "r1") gives "stable-r1".
        return new Branch(StringUtils.isBlank(name) ? "stable" : name.trim(), release == null ? StringUtils.EMPTY : release.trim());
    }

    @Override
    public String toString() {
        return StringUtils.isEmpty(release) ? name : name + "-" + release;
    }
}
