/*
 * Environment listener with a caller-chosen priority whose afterSignIn() hook calls the static
 * LicenseContext.refresh(); the other hooks keep the adaptor's behavior.
 */
package com.fr.license.selector;

import com.fr.general.env.EnvListenerAdaptor;

/**
 * 登录后刷新 License 上下文
 */
final class RefreshOnSignInListener extends EnvListenerAdaptor {
    RefreshOnSignInListener(int priority) {
        super(priority);
    }

    @Override
    public void afterSignIn() {
        LicenseContext.refresh();
    }
}
