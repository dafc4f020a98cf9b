package com.fr.base;

import com.fr.general.DefaultValues;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

/**
 * Where the program finds its current env, logger and default values.
 */
public class FRContext {

    /**
     * volatile, so an env set on one thread is seen by every reader without locking. It is null
     * until the first set.
     */
    private static volatile Env currentEnv = null;

    private FRContext() {
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * Sets the env the program works in; callers also register it with
     * GeneralContext.setEnvProvider.
     */
    public static void setCurrentEnv(Env env) {
        // Only swaps the reference: nothing is told here.
        currentEnv = env;
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    public static DefaultValues getDefaultValues() {
        return GeneralContext.getDefaultValues();
    }
}
