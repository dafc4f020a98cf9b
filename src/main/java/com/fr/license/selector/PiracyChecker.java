package com.fr.license.selector;

import com.fr.log.FRLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseItem;

import java.net.InetAddress;
import java.util.logging.Level;

/**
 * Watches the licence of the file selector: a licence file that is present but verifies nothing
 * is reported, with the server's addresses and machine, through the warning log.
 */
public class PiracyChecker {

    private final EncryptedLicenseSelector selector;

    PiracyChecker(EncryptedLicenseSelector selector) {
        this.selector = selector;
    }

    /**
     * @return the host name of this machine, empty when it cannot be found
     */
    public static String machine() {
        try {
            // A host that cannot be resolved gives "" instead of an exception.
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes the report to the warning log; there is no mail channel for it.
     */
    public static void email(String subject, String body) {
        FRLoggerFactory.getLogger().log(Level.WARNING, subject + " " + body);
    }

    public void doCheck() {
        // Only a licence that was read but has no project name is reported; a licence not read is
        // left alone.
        if (FRCoreContext.getLicense().isRead() && FRCoreContext.getLicense().getItem(LicenseItem.ProjectName) == null) {
            // Runs the notifier on the calling thread.
            new SafeRunnable(new EncryptedLicenseNotifier(selector)).run();
        }
    }

    public void onLicenseChange() {
        // Runs the check task on the thread that reported the licence change.
        new PiracyCheckTask(this).run();
    }
}
