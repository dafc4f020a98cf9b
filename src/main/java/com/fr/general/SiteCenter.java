package com.fr.general;

import com.fr.stable.ProductConstantsBase;

import java.util.HashMap;
import java.util.Map;

/**
 * The product's sites by kind ("website", "help", "register", "support.email", "business.email"),
 * as the build properties give them; loaded when the modules start.
 */
public class SiteCenter {

    private static SiteCenter instance;

    private final Map<String, String> sites = new HashMap<String, String>();

    /**
     * Synchronized, so two threads asking at once still share one instance.
     */
    public static synchronized SiteCenter getInstance() {
        if (instance == null) {
            instance = new SiteCenter();
        }
        return instance;
    }

    /**
     * The map is filled here once; nothing else in the class writes to it.
     */
    private SiteCenter() {
        sites.put("website", ProductConstantsBase.WEBSITE_URL);
        sites.put("help", ProductConstantsBase.HELP_URL);
        sites.put("register", ProductConstantsBase.REGISTER_URL);
        sites.put("support.email", ProductConstantsBase.SUPPORT_EMAIL);
        sites.put("business.email", ProductConstantsBase.BUSINESS_EMAIL);
    }

    /**
     * @return the address of the site of that kind, null for an unknown kind
     */
    public String acquireUrlByKind(String kind) {
        // A kind missing from the map, or whose constant is null, gives null.
        return sites.get(kind);
    }
}
