/*
 * Runnable task whose run() calls FRCoreContext.refresh(); it keeps the CloudServerChecker it was
 * created with in a field.
 */
package com.fr.license.selector;

import com.fr.regist.FRCoreContext;

class CloudServerCheckerRefresher implements Runnable {
    final CloudServerLicenseSelector.CloudServerChecker checker;

    CloudServerCheckerRefresher(CloudServerLicenseSelector.CloudServerChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        FRCoreContext.refresh();
    }
}
