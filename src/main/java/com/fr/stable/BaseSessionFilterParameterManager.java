package com.fr.stable;

/**
 * The request parameters that belong to the server itself (which service, which command, which
 * session ...) and so are no parameters of a template.
 */
public class BaseSessionFilterParameterManager {

    private static final String[] FILTER_PARAMETERS = new String[]{
            "op", "cmd", "sessionID", "reportlet", "formlet", "resource", "__pre__", "__redirect_from"
    };

    private BaseSessionFilterParameterManager() {
    }

    /**
     * @return a copy of the names
     */
    public static String[] getFilterParameters() {
        // A copy is returned, so callers cannot change the shared names.
        return FILTER_PARAMETERS.clone();
    }
}
