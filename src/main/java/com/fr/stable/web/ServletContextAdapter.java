package com.fr.stable.web;

/**
 * Listener for the start and stop of the report servlet; override the events of interest.
 */
public abstract class ServletContextAdapter {

    /**
     * Called once the servlet has started.
     */
    public void onServletStart() {
    }

    /**
     * Called when the servlet stops, before the modules are stopped.
     */
    public void onServletStop() {
    }
}
