package com.fr.base;

import com.fr.log.FRLoggerFactory;
import com.fr.web.Browser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The toolbar icons: their style sheet (toolbar.css) points each icon class at its image,
 * fetched through the servlet.
 */
public class IconManager {

    /**
     * Each ${servletURL} in the sheet becomes the given URL; any other place holder is evaluated
     * as a formula.
     */
    private static final String TOOLBAR_CSS = "/com/fr/web/core/css/toolbar.css";

    private static final IconManager INSTANCE = new IconManager();

    /**
     * The icons ship with the program and do not change while it runs: the time it loaded them.
     */
    private static final long LAST_MODIFIED = System.currentTimeMillis();

    private IconManager() {
    }

    public static IconManager getIconManager() {
        return INSTANCE;
    }

    public static long getLastModified() {
        return LAST_MODIFIED;
    }

    /**
     * @return the toolbar style sheet with its image URLs on servletURL, or null when it cannot
     * be read
     */
    public String getCssFile(String servletURL, Browser browser) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("servletURL", servletURL);
        try {
            // The sheet is read from the class path afresh on every call.
            return TemplateUtils.renderTemplate(TOOLBAR_CSS, params);
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            // A missing or unreadable sheet is logged and gives null, so callers must check for
            // it.
            return null;
        }
    }
}
