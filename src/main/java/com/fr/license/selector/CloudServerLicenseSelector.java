package com.fr.license.selector;

import com.fr.license.cloud.CloudServerConnector;
import com.fr.log.FRLoggerFactory;
import com.fr.regist.License;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Reads the licence from the cloud licence server; a checker reads it again every hour.
 */
public class CloudServerLicenseSelector implements LicenseSelector {

    private static final long CHECK_HOURS = 1;

    /**
     * Each instance starts its own checker thread; it is a daemon, so it never keeps the JVM
     * running.
     */
    public CloudServerLicenseSelector() {
        new CloudServerChecker().start();
    }

    @Override
    public License select() {
        try {
            // The server info is turned into text and then into UTF-8 bytes for the licence.
            return new License(CloudServerConnector.requireServerInfo().toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // Any exception is only logged and a licence built from null is returned, so select
            // itself never throws.
            FRLoggerFactory.getLogger().error(e.getMessage());
            return new License(null);
        }
    }

    /**
     * Refreshes the core licence from the cloud server at a fixed delay, on a daemon thread.
     */
    static final class CloudServerChecker {
        private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "CloudServerChecker");
                thread.setDaemon(true);
                return thread;
            }
        });

        void start() {
            // Fixed delay: the first run is an hour after start, and each later run starts an hour
            // after the last one ended, so runs never overlap.
            executor.scheduleWithFixedDelay(new SafeRunnable(new CloudServerCheckerRefresher(this)), CHECK_HOURS, CHECK_HOURS, TimeUnit.HOURS);
        }
    }
}
