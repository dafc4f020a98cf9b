/*
 * License context that passes null to its parent and creates a CloudServerLicenseSelector as its
 * selector.
 */
package com.fr.license.selector;

final class CloudLicenseContext extends LicenseContext {
    CloudLicenseContext(String name, int ordinal) {
        super(name, ordinal, null);
    }

    @Override
    protected LicenseSelector create() {
        return new CloudServerLicenseSelector();
    }
}
