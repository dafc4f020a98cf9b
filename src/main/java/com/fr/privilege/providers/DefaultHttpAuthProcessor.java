package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.stable.fun.HttpAuthProcessor;

/**
 * Judges the answer of the sign-in URL when no plugin does: the body "true" lets the user in,
 * "false" keeps him out, anything else is not an answer.
 */
public class DefaultHttpAuthProcessor implements HttpAuthProcessor {

    /**
     * The class keeps no state, so one shared instance serves every caller.
     */
    private static final DefaultHttpAuthProcessor INSTANCE = new DefaultHttpAuthProcessor();

    private DefaultHttpAuthProcessor() {
    }

    public static DefaultHttpAuthProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * Case is ignored, so "TRUE" and "False" both count as answers; null and any other body are
     * not an answer.
     */
    public boolean isIllegalContent(String result) {
        return !"true".equalsIgnoreCase(result) && !"false".equalsIgnoreCase(result);
    }

    /**
     * Anything but "true" (any case), null included, marks the attempt unauthenticated.
     */
    public boolean process(Authentication auth, String result) {
        boolean passed = "true".equalsIgnoreCase(result);
        auth.setAuthenticated(passed);
        return passed;
    }

    public int currentAPILevel() {
        return 1;
    }

    public int layerIndex() {
        return 0;
    }
}
