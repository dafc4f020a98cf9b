/*
 * Lazily builds one shared set of log4j settings and drops it whenever the environment changes, so
 * the next getInstance reloads. getInstance reads the environment's log properties when an
 * environment provider exists. Otherwise it points LOG_HOME at the user's home and uses the
 * bundled file.
 */
package com.fr.general;

import com.fr.stable.EnvChangedListener;
import com.fr.stable.resource.ResourceLoader;

import java.io.InputStream;
import java.util.Properties;

public class Log4jProperties extends Properties {

	static {
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			@Override
			public void envChanged() {
				Log4jProperties.reset();
			}
		});
	}

    public static final String LOG_HOME = "LOG_HOME";
    public static final String FILE_NAME = "log4j.properties";
    private static final String FILE_PATH = "/com/fr/general/log4j.properties";

    /**
     * Null until first use and again after reset.
     */
    private static Log4jProperties properties;

	public static void reset() {
		properties = null;
	}

	public static Log4jProperties getInstance() {

        synchronized (Log4jProperties.class) {
            if (properties == null) {
                // Assigned before loading, so if loading fails the empty object is still returned
                // and kept until the next reset.
                properties = new Log4jProperties();

                try {
                    InputStream in = null;

                    EnvProvider envProvider = GeneralContext.getEnvProvider();
                    if(envProvider != null) {
                        in = envProvider.readLogProperties();
                    } else {
	                    // Without an environment, the LOG_HOME system property is set to the user
	                    // home directory before the bundled file is loaded.
	                    setUpDefaulLogHome();
                    }

                    // Falls back to the bundled file when the environment supplies no stream.
                    if (in == null) {
                        in = ResourceLoader.getResourceAsStream(FILE_PATH, Log4jProperties.class);
                    }

                    try {
                        properties.load(in);
                    } finally {
                        CommonIOUtils.close(in);
                    }
                } catch (Exception e) {
                    // Load failures are only logged at debug level and leave the settings empty.
                    FRLogger.getLogger().debug(e.getMessage());
                }
            }

            return properties;
        }
	}

	private static void setUpDefaulLogHome() {
		String logHome = System.getProperty("user.home");
		if (logHome == null){
			// Checked only when "user.home" is unset.
			logHome = System.getProperty("userHome");
		}
		System.setProperty(LOG_HOME, logHome);
	}
}
