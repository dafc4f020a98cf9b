/*
 * Starts the server twice on one temporary webapp root, with a config.xml whose log was last
 * cleaned 31 days ago. The first start must run the log clean, which moves lastCleanTime forward.
 * After the clean, the mail host and error template are set and config is written through the env.
 * The second start must read those values back, report the ReportServer mapping and keep
 * /ReportServer in web.xml. tearDown registers the DEFAULT proxy again, so later tests get the
 * default config provider.
 */
package com.fr.base;

import com.fr.web.ReportServletTest;
import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server settings of the env's config.xml, as the start of the program reads and saves them.
 */
public class ConfigManagerFactoryTest {

    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        ConfigManagerFactory.registerConfigManagerProxy(ConfigManagerInstanceProxy.DEFAULT);
    }

    @Test
    public void settingsSavedToConfigXmlAreThereInTheNextStart() throws Exception {
        File webInf = tmp.newFolder("WEB-INF");
        File webXml = new File(webInf, "web.xml");
        // The path is relative, so the test must run from the project root.
        Files.copy(Paths.get("src/main/webapp/WEB-INF/web.xml"), webXml.toPath());
        File configXml = new File(new File(webInf, "resources"), "config.xml");
        configXml.getParentFile().mkdirs();
        // 31 days back, one day past the 30-day cleaning period.
        long lastClean = System.currentTimeMillis() - 31 * DAY;
        Files.write(configXml.toPath(), ("<ConfigManager><LogCleanAttr lastCleanTime=\"" + lastClean + "\"/></ConfigManager>")
                .getBytes(StandardCharsets.UTF_8));

        Server jetty = ReportServletTest.startServer(tmp.getRoot());
        try {
            ConfigManagerProvider config = ConfigManagerFactory.getProviderInstance();
            // the log is cleaned every 30 days: the recorder's start cleans a log last cleaned 31 days ago
            for (int i = 0; i < 100 && config.getLogCleanAttr().getLastCleanTime() == lastClean; i++) {
                // Polls at most 100 times at 50 ms, up to 5 seconds, and stops as soon as
                // lastCleanTime changes.
                Thread.sleep(50);
            }
            // A clean stamps roughly the current time, about 31 days after lastClean, so the new
            // time exceeds lastClean + 30 days.
            assertTrue(config.getLogCleanAttr().getLastCleanTime() > lastClean + 30 * DAY);
            ((EmailManager) config.getEmailManager()).setMailHost("mail.local");
            config.setErrorTemplate("/error.html");
            // The save must succeed, because the second start reads only what is in config.xml.
            assertTrue(FRContext.getCurrentEnv().writeResource(config));
        } finally {
            // Stopped in finally so the next start can bind even after a failed assert.
            jetty.stop();
        }

        jetty = ReportServletTest.startServer(tmp.getRoot());
        try {
            ConfigManagerProvider config = ConfigManagerFactory.getProviderInstance();
            // The mapping the second start reports, matching the url-pattern checked in web.xml
            // below.
            assertEquals("ReportServer", config.getServletMapping());
            assertEquals("mail.local", ((EmailManager) config.getEmailManager()).getMailHost());
            assertEquals("/error.html", config.getErrorTemplate());
            assertTrue(new String(Files.readAllBytes(webXml.toPath()), StandardCharsets.UTF_8).contains("<url-pattern>/ReportServer</url-pattern>"));
        } finally {
            jetty.stop();
        }
    }
}
