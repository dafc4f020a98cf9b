/*
 * Adapter built with LicenseListener's no-argument constructor; onChange() forwards to
 * onLicenseChange() on the checker given at construction.
 */
package com.fr.license.selector;

import com.fr.regist.LicenseListener;

/**
 * License 发生改变时通知破解检查器
 */
class PiracyLicenseListener extends LicenseListener {
    final PiracyChecker checker;

    PiracyLicenseListener(PiracyChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onChange() {
        checker.onLicenseChange();
    }
}
