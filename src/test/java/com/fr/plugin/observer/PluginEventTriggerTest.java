/*
 * Tests the plugin event bus. Listeners are registered per event type with a priority, an optional
 * filter and a scope, and PluginEventTrigger fires events to them. Each listener records its name,
 * the event type and the plugin id in heard. A listener whose name starts with "fail" throws after
 * recording, to show that the others still run. The registration is a shared singleton, so each
 * listener made here is tracked and unregistered after every test.
 */
package com.fr.plugin.observer;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.stable.web.ServletContext;
import org.junit.After;
import org.junit.Test;
import org.mockito.Mockito;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PluginEventTriggerTest {

    /**
     * Notifications in arrival order, each as "name:type:id".
     */
    private final List<String> heard = new ArrayList<String>();
    private final List<PluginEventListener> registered = new ArrayList<PluginEventListener>();

    /**
     * Builds a recording listener with the given priority and scope. A name starting with "fail"
     * makes it throw IllegalStateException after it has recorded itself.
     */
    private PluginEventListener listener(final String name, int priority, PluginListenerScope scope) {
        PluginEventListener listener = new PluginEventListener(priority, scope) {
            @Override
            public void on(PluginEvent event) {
                heard.add(name + ":" + event.getType() + ":" + event.getContext().getID());
                if (name.startsWith("fail")) {
                    throw new IllegalStateException(name);
                }
            }
        };
        registered.add(listener);
        return listener;
    }

    /**
     * Only getID is stubbed, which is all the listeners and the filter read.
     */
    private static PluginContext context(String id) {
        PluginContext context = Mockito.mock(PluginContext.class);
        Mockito.when(context.getID()).thenReturn(id);
        return context;
    }

    @After
    public void stopListening() {
        for (PluginEventListener listener : registered) {
            PluginListenerRegistration.getInstance().stopListen(listener);
        }
    }

    @Test
    public void listenersHearByTypePriorityAndFilter() {
        PluginListenerRegistration registration = PluginListenerRegistration.getInstance();
        registration.listen(PluginEventType.AfterRun, listener("low", -1, null));
        registration.listen(PluginEventType.AfterRun, listener("fail", 5, null));
        // Integer.MAX_VALUE gives this listener the top priority, so it is notified first.
        registration.listen(PluginEventType.AfterRun, listener("top", Integer.MAX_VALUE, null));
        // The filter admits only plugin "b", so firing for "a" skips this listener.
        registration.listen(PluginEventType.AfterRun, listener("onlyB", 0, null), new PluginFilter() {
            public boolean accept(PluginContext plugin) {
                return "b".equals(plugin.getID());
            }
        });
        registration.listen(PluginEventType.AfterInstall, listener("install", 0, null));
        PluginEventListener running = listener("running", 0, null);
        // No event type is given here: the test shows this listener hears both AfterRun and
        // AfterStop.
        registration.listenRunningChanged(running);

        // Firing AfterRun for "a" reaches top (MAX_VALUE), fail (5), running (0) and low (-1) in
        // that order. The exception from fail does not stop the others. onlyB is filtered out, and
        // install waits for a different type.
        PluginEventTrigger.getInstance().fire(PluginEventType.AfterRun, context("a"));
        // highest priority first; a listener that throws does not stop the others
        assertEquals(Arrays.asList("top:AfterRun:a", "fail:AfterRun:a", "running:AfterRun:a", "low:AfterRun:a"), heard);

        heard.clear();
        // Only the running-change listener hears AfterStop.
        PluginEventTrigger.getInstance().fire(PluginEventType.AfterStop, context("b"));
        assertEquals(Collections.singletonList("running:AfterStop:b"), heard);

        heard.clear();
        registration.stopListen(running);
        // Once stopListen has removed it, AfterStop reaches no one.
        PluginEventTrigger.getInstance().fire(PluginEventType.AfterStop, context("b"));
        assertEquals(Collections.emptyList(), heard);
    }

    @Test
    public void servletStopDropsServletScopedListeners() {
        PluginListenerRegistration registration = PluginListenerRegistration.getInstance();
        registration.listen(PluginEventType.AfterForbid, listener("servlet", 0, PluginListenerScope.ServletContextScope));
        registration.listen(PluginEventType.AfterForbid, listener("eternal", 0, PluginListenerScope.EternityScope));

        // Stopping the servlet drops listeners with ServletContextScope, while EternityScope
        // listeners keep hearing events.
        ServletContext.fireServletStopListener();
        PluginEventTrigger.getInstance().fire(PluginEventType.AfterForbid, context("a"));
        assertEquals(Collections.singletonList("eternal:AfterForbid:a"), heard);
    }
}
