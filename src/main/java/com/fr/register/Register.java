package com.fr.register;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.license.selector.LicenseContext;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.basic.PluginBaseUtils;

import java.io.InputStream;

/**
 * Reads the licence file the current env names (in its resources folder) and makes it the
 * licence of the core.
 */
public abstract class Register {

    private static volatile byte[] licenseBytes;

    public static void load() {
        licenseBytes = readLicenseFile();
        LicenseContext.refresh();
    }

    /**
     * @return the licence file as last loaded, null when there was none
     */
    public static byte[] getLicenseBytes() {
        return licenseBytes;
    }

    private static byte[] readLicenseFile() {
        Env env = FRContext.getCurrentEnv();
        if (!(env instanceof LocalEnv)) {
            return null;
        }
        try {
            InputStream in = env.readBean(((LocalEnv) env).getLicName(), "resources");
            return in == null ? null : PluginBaseUtils.inputStream2Bytes(in);
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
