/*
 * Holds the one provider that getLogger hands out, starting as FRLoggerProvider.DEFAULT until
 * registerLogger replaces it.
 */
package com.fr.log;

public class FRLoggerFactory {

    private static FRLoggerProvider provider = FRLoggerProvider.DEFAULT;

    /**
     * 注册一个Logger
     * @param clProvider
     */
    public static void registerLogger(FRLoggerProvider clProvider) {
        // A null argument is ignored, so getLogger never returns null.
        if(clProvider != null) {
            provider = clProvider;
        }
    }

    public static FRLoggerProvider getLogger() {
        return provider;
    }
}
