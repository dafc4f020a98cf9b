/*
 * Holds an optional EmailManagerProvider class and builds an instance of it on request, falling
 * back to the shared EMPTY provider.
 */
package com.fr.base;

import com.fr.log.FRLoggerFactory;

public class EmailConf {
    private static Class<? extends EmailManagerProvider> email_class;

    public static void setEmailClass(Class<? extends EmailManagerProvider> clazz) {
        // Passing null is ignored, so a class set earlier stays in place.
        if (clazz != null) {
            email_class = clazz;
        }
    }

    static EmailManagerProvider createEmptyProvider() {
        if (email_class != null) {
            try {
                // A new instance is made on each call; if construction fails, the error is logged
                // and EMPTY is returned.
                return email_class.newInstance();
            } catch (Exception e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return EmailManagerProvider.EMPTY;
    }
}
