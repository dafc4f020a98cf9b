package com.fr.license.selector;

import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.register.Register;

/**
 * Reads the licence from the (encrypted) licence file of the current env. A piracy checker watches
 * the licence it gives.
 */
public class EncryptedLicenseSelector implements LicenseSelector {

    private final PiracyChecker checker = new PiracyChecker(this);

    public EncryptedLicenseSelector() {
        // A licence change reaches the checker through this listener; each selector registers its
        // own.
        FRCoreContext.listenLicense(new PiracyLicenseListener(checker));
    }

    @Override
    public License select() {
        return new License(Register.readLicenseFile());
    }
}
