package com.fr.regist;

import com.fr.license.selector.LicenseContext;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the licence of the core and tells the licence listeners when it changes. Until a licence
 * is read, the licence covers nothing.
 */
public abstract class FRCoreContext {

    /**
     * Listeners are only ever added here, never removed.
     */
    private static final List<LicenseListener> LISTENERS = PluginSandboxCollections.newSandboxList();

    /**
     * It is volatile, so a licence set by refresh is seen by every thread that calls getLicense.
     */
    private static volatile License license = new License(null);

    public static License getLicense() {
        return license;
    }

    public static void listenLicense(LicenseListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    /**
     * Reads the licence again through the selector of the current licence context and tells the
     * listeners, the highest priority first.
     */
    public static void refresh() {
        // The licence is replaced before any listener runs, so every listener reads the new one.
        license = LicenseContext.getSelector().select();
        // The sort runs on a copy, so the registered list keeps its order and cannot change under
        // the loop.
        List<LicenseListener> listeners = new ArrayList<LicenseListener>(LISTENERS);
        Collections.sort(listeners, new Comparator<LicenseListener>() {
            @Override
            public int compare(LicenseListener o1, LicenseListener o2) {
                // Comparing o2 before o1 gives descending priority. Integer.compare avoids the
                // overflow a subtraction could hit.
                return Integer.compare(o2.getPriority(), o1.getPriority());
            }
        });
        for (LicenseListener listener : listeners) {
            // A failing listener is logged, and the remaining listeners are still told.
            try {
                listener.onChange();
            } catch (Throwable e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * @return the item as the licence names it, null when it names none
     */
    public static String getLicenseItem(LicenseItem item) {
        return license.getItem(item);
    }
}
