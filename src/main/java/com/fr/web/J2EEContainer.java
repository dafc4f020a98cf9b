package com.fr.web;

/**
 * Which servlet container the program runs in, where it matters (download headers, app name).
 */
public class J2EEContainer {

    /**
     * Both flags are decided once, when the class loads. WebLogic needs either sign; JBoss 7 needs
     * both.
     */
    private static final boolean WEBLOGIC = System.getProperty("weblogic.Name") != null || hasClass("weblogic.Server");
    private static final boolean JBOSS7 = System.getProperty("jboss.home.dir") != null && hasClass("org.jboss.modules.Module");

    private J2EEContainer() {
    }

    public static boolean isWebLogic() {
        return WEBLOGIC;
    }

    /**
     * @return whether the container is JBoss AS 7 or later (the module-based JBoss)
     */
    public static boolean isJBoss7() {
        return JBOSS7;
    }

    private static boolean hasClass(String name) {
        try {
            // false: the class is only looked up, not initialised. Any Throwable, including
            // linkage errors, counts as absent.
            Class.forName(name, false, J2EEContainer.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
