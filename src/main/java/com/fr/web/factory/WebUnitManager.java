package com.fr.web.factory;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The JavaScript files of the web client's unit tests, as the modules register them.
 */
public class WebUnitManager {

    private static final WebUnitManager INSTANCE = new WebUnitManager();

    private final Set<String> files = new LinkedHashSet<String>();

    private WebUnitManager() {
    }

    public static WebUnitManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the files; a file registered twice is kept once, in its first place.
     */
    public synchronized void registerFiles4WebUnitTest(String[] paths) {
        // Synchronized because LinkedHashSet is not thread-safe. A null array is ignored; null
        // entries inside it are kept.
        if (paths != null) {
            files.addAll(Arrays.asList(paths));
        }
    }
}
