package com.fr.license.selector;

import com.fr.base.ConfigManagerFactory;
import com.fr.base.regist.LicenceAuthorizeConfig;
import com.fr.general.env.EnvContext;
import com.fr.log.FRLoggerFactory;
import com.fr.regist.FRCoreContext;

/**
 * Where the licence comes from: the licence file (File, also for a dongle) or the cloud licence
 * server (Cloud, for a private or public server), as the licence authorize config says.
 */
public abstract class LicenseContext {

    /**
     * File starts without a selector; create() builds it on first use.
     */
    public static final LicenseContext File = new LicenseContext("File", 0, null) {
        @Override
        protected LicenseSelector create() {
            return new EncryptedLicenseSelector();
        }
    };

    public static final LicenseContext Cloud = new CloudLicenseContext("Cloud", 1);

    /**
     * Licence listeners run before the other env listeners of a sign-in.
     */
    private static final int SIGN_IN_PRIORITY = 100;

    /**
     * Volatile so a refresh on one thread is seen by getSelector on others; File until the first
     * refresh picks again.
     */
    private static volatile LicenseContext current = File;

    static {
        // Registered once, when the class loads; from then on every env sign-in runs refresh.
        EnvContext.listen(new RefreshOnSignInListener(SIGN_IN_PRIORITY));
    }

    private final String name;
    private final int ordinal;
    private LicenseSelector selector;

    /**
     * @param selector the selector of the context; null to have create() make it when first needed
     */
    protected LicenseContext(String name, int ordinal, LicenseSelector selector) {
        this.name = name;
        this.ordinal = ordinal;
        this.selector = selector;
    }

    protected abstract LicenseSelector create();

    /**
     * Synchronized so two threads never create two selectors for one context. A context keeps its
     * selector once made, even when current moves away and back.
     */
    private synchronized LicenseSelector selector() {
        if (selector == null) {
            selector = create();
        }
        return selector;
    }

    /**
     * @return the selector of the current context
     */
    public static LicenseSelector getSelector() {
        return current.selector();
    }

    /**
     * Picks the context again from the licence authorize config, then reads the licence (again
     * after each sign-in to an env).
     */
    public static void refresh() {
        // The context is set before the licence is refreshed, so a refresh that asks getSelector
        // gets the new one.
        current = pick();
        FRCoreContext.refresh();
    }

    private static LicenseContext pick() {
        try {
            LicenceAuthorizeConfig config = ConfigManagerFactory.getProviderInstance().getRegistConfig();
            // A null config, or one with neither server option, gives File.
            if (config != null && (config.isUsePrivateServer() || config.isUsePublicServer())) {
                return Cloud;
            }
        } catch (Throwable e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return File;
    }

    @Override
    public String toString() {
        return name;
    }
}
