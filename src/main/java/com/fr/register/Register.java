package com.fr.register;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.license.selector.LicenseContext;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.basic.PluginBaseUtils;

import java.io.InputStream;

/**
 * Loads the licence of the core from the licence file the current env names (in its resources
 * folder).
 */
public abstract class Register {

    public static void load() {
        LicenseContext.refresh();
    }

    /**
     * @return the licence file of the current env, null when there is none
     */
    public static byte[] readLicenseFile() {
        Env env = FRContext.getCurrentEnv();
        // Only a local env has a licence file; any other env gives null.
        if (!(env instanceof LocalEnv)) {
            return null;
        }
        try {
            InputStream in = env.readBean(((LocalEnv) env).getLicName(), "resources");
            // A missing file gives null, not an empty array.
            return in == null ? null : PluginBaseUtils.inputStream2Bytes(in);
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
