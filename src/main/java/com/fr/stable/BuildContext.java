package com.fr.stable;

/**
 * Where the build properties (product name, version, branch ...) are read from on the class path.
 */
public class BuildContext {

    /**
     * The leading slash makes this an absolute class path resource. Without it,
     * Class.getResourceAsStream would resolve the path relative to the class's package.
     */
    private static final String BUILD_FILE_PATH = "/com/fr/stable/build.properties";

    private BuildContext() {
    }

    /**
     * @return the class path resource of the build properties
     */
    public static String getBuildFilePath() {
        return BUILD_FILE_PATH;
    }
}
