package com.fr.plugin;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.log.FRLoggerProvider;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.observer.PluginEventTrigger;
import com.fr.plugin.observer.PluginEventType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;

/**
 * Replaces the global logger with a mock to check which plugin problems get logged: an error found
 * when a plugin runs, an expired license, and an expired plugin shown on a browser page. The
 * plugin manager is mocked statically for the page case so a license lookup by ID finds the demo
 * plugin.
 */
public class PluginNoticesTest {

    /**
     * The mock takes the place of the global logger for each test so every error call can be
     * verified.
     */
    private final FRLoggerProvider logger = Mockito.mock(FRLoggerProvider.class);
    private FRLoggerProvider previous;

    @Before
    public void captureLog() {
        // The previous logger is kept so that the After method can put it back and the mock does
        // not outlive the test.
        previous = FRLoggerFactory.getLogger();
        FRLoggerFactory.registerLogger(logger);
    }

    @After
    public void restoreLog() {
        FRLoggerFactory.registerLogger(previous);
    }

    /**
     * The name "Demo" is the prefix of every message these tests expect.
     */
    private static PluginContext demo() {
        PluginContext context = Mockito.mock(PluginContext.class);
        Mockito.when(context.getID()).thenReturn("com.test.demo");
        Mockito.when(context.getName()).thenReturn("Demo");
        return context;
    }

    @Test
    public void errorsAndExpiryAreLogged() {
        // the collector reports a plugin that is in error when it runs
        PluginCollector.getCollector();
        PluginContext failed = demo();
        Mockito.when(failed.isError()).thenReturn(true);
        Mockito.when(failed.getErrorCode()).thenReturn(PluginErrorCode.AuthenticationFailed);
        PluginEventTrigger.getInstance().fire(PluginEventType.AfterRun, failed);
        // A plugin that is not in error triggers no log.
        PluginEventTrigger.getInstance().fire(PluginEventType.AfterRun, demo());
        PluginErrorReminder.remindLicenseExpired(demo());
        // A null plugin context gives no log, which the final check that no other calls happened
        // confirms.
        PluginErrorReminder.remindError(null, PluginErrorCode.AuthenticationFailed);
        // Each message is the plugin name followed by the localised text for the error code or the
        // expiry notice.
        Mockito.verify(logger).error("Demo" + InterProviderFactory.getProvider().getLocText("FR-Plugin_Error_AuthenticationFailed"));
        Mockito.verify(logger).error("Demo" + InterProviderFactory.getProvider().getLocText("FR-Report-Plugin_Expire_Dialog_Text"));
        Mockito.verifyNoMoreInteractions(logger);
    }

    @Test
    public void expiredPluginPageNamesThePlugin() throws Exception {
        final PluginContext context = demo();
        StringWriter page = new StringWriter();
        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
        Mockito.when(response.getContentType()).thenReturn("text/html;charset=UTF-8");
        Mockito.when(response.getWriter()).thenReturn(new PrintWriter(page));
        // The static mock is limited to the try block; getContexts applies the caller's filter to
        // the single demo context, so a lookup by "com.test.demo" finds it.
        try (MockedStatic<PluginManager> engine = Mockito.mockStatic(PluginManager.class)) {
            engine.when(() -> PluginManager.getContexts(any(PluginFilter.class))).thenAnswer(invocation -> {
                PluginFilter filter = invocation.getArgument(0);
                List<PluginContext> found = new ArrayList<PluginContext>();
                for (PluginContext each : Collections.singletonList(context)) {
                    if (filter.accept(each)) {
                        found.add(each);
                    }
                }
                return found;
            });
            PluginLicenseMessage.showExpireMessageOnBrowser(new PluginLicense("com.test.demo"), true, response);
        }
        // The page names the plugin in English, and the designer's expiry text is logged with the
        // name in front.
        assertTrue(page.toString().contains("The licence of the plugin Demo has expired."));
        Mockito.verify(logger).error("Demo" + InterProviderFactory.getProvider().getLocText("FR-Designer-Plugin_Expire_Dialog_Text"));
    }
}
