package com.fr.stable;

import java.util.Locale;

/**
 * The operating system this JVM runs on, judged from the "os.name" property.
 */
public class OperatingSystem {

    private OperatingSystem() {
    }

    private static String osName() {
        String name = System.getProperty("os.name");
        // A missing property gives empty, so every check is false; the English locale keeps
        // lowercasing independent of the default locale.
        return name == null ? StringUtils.EMPTY : name.toLowerCase(Locale.ENGLISH);
    }

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    public static boolean isMacOS() {
        String name = osName();
        return name.startsWith("mac") || name.startsWith("darwin");
    }
}
