package com.fr;

import javax.servlet.ServletContext;

/**
 * Web helpers that need nothing but the servlet API.
 */
public class BaseWebUtils {

    private BaseWebUtils() {
    }

    /**
     * @return the real WEB-INF directory of the web application, or "" when the container gives
     * no real path (a packed war)
     */
    public static String getWebINFPath(ServletContext context) {
        // A null context is treated like a container without real paths: both give the empty
        // string.
        if (context == null) {
            return "";
        }
        String path = context.getRealPath("/WEB-INF");
        return path == null ? "" : path;
    }
}
