package com.fr.stable.web;

import com.fr.log.FRLoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The project's registry of servlet start and stop listeners (not the javax servlet context).
 * Classes register in their static blocks; the servlet fires the events.
 */
public class ServletContext {

    /**
     * Copy-on-write, so a listener may register while an event is being fired; the loop walks a
     * snapshot and never sees the change.
     */
    private static final List<ServletContextAdapter> LISTENERS = new CopyOnWriteArrayList<ServletContextAdapter>();

    private ServletContext() {
    }

    public static void addServletContextListener(ServletContextAdapter listener) {
        // Null listeners are dropped here, so the fire loops need no null check.
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    /**
     * Tells every listener, in registration order, that the servlet started. A failing listener
     * is logged and the others still run.
     */
    public static void fireServletStartListener() {
        for (ServletContextAdapter listener : LISTENERS) {
            try {
                listener.onServletStart();
            } catch (Throwable e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Tells every listener, in registration order, that the servlet stops. A failing listener is
     * logged and the others still run.
     */
    public static void fireServletStopListener() {
        for (ServletContextAdapter listener : LISTENERS) {
            try {
                listener.onServletStop();
            } catch (Throwable e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
