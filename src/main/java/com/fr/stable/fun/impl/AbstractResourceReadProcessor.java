package com.fr.stable.fun.impl;

import com.fr.stable.fun.mark.Immutable;

import java.io.InputStream;

/**
 * Base of the readers of class path resources that keep some resources in memory.
 */
public abstract class AbstractResourceReadProcessor implements Immutable {

    public static final int CURRENT_LEVEL = 1;
    public static final int DEFAULT_LAYER_INDEX = 0;

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return DEFAULT_LAYER_INDEX;
    }

    /**
     * @return the resource's content, or null
     */
    public abstract InputStream readResource(String resource);

    /**
     * @return the resources to keep in memory, as class path names without a leading '/'
     */
    public abstract String[] cachedResources();

    /**
     * @return whether the resource is one of cachedResources (a leading '/' is ignored)
     */
    public boolean needCache(String resource) {
        // Null names no resource, so it is never cached.
        if (resource == null) {
            return false;
        }
        // Drops one leading '/', so "/a.js" matches the entry "a.js"; an entry written with a
        // leading '/' never matches.
        String name = resource.startsWith("/") ? resource.substring(1) : resource;
        // Asks cachedResources on every check; an empty array caches nothing.
        for (String cached : cachedResources()) {
            if (name.equals(cached)) {
                return true;
            }
        }
        return false;
    }
}
