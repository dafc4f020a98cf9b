package com.fr.web;

import java.util.Locale;
import java.util.Objects;

/**
 * Key of a cached JS/CSS bundle: the bundle name, and for bundles with server variables the
 * locale and the rendered variable text.
 */
public class FileCacheKey {

    private final String file;
    private final Locale locale;
    private final String renderedVars;

    /**
     * Locale and rendered text are null here, so such a key matches only other keys that have both
     * null.
     */
    public FileCacheKey(String file) {
        this(file, null, null);
    }

    public FileCacheKey(String file, Locale locale, String renderedVars) {
        this.file = file;
        this.locale = locale;
        this.renderedVars = renderedVars;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileCacheKey)) {
            return false;
        }
        FileCacheKey other = (FileCacheKey) obj;
        // All three fields decide equality, with nulls matching nulls. hashCode must use the same
        // fields, or equal keys would land in different buckets.
        return Objects.equals(file, other.file)
                && Objects.equals(locale, other.locale)
                && Objects.equals(renderedVars, other.renderedVars);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file, locale, renderedVars);
    }
}
