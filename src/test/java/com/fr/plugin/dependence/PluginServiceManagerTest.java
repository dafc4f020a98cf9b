/*
 * Registers a small service by name in PluginServiceManager and checks the round trip. The service
 * must be returned under that name, report its started state and answer actions. Stopping it must
 * destroy and unregister it, with a second stop doing nothing. The registry is reached through
 * static calls, so the name "echo" is shared with any other test using it.
 */
package com.fr.plugin.dependence;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PluginServiceManagerTest {

    /**
     * Counts destroyService calls so the test can check that stopping a service destroys it once
     * and no more.
     */
    static class Echo implements PluginServiceCreator {
        boolean started;
        int destroyed;

        public void startService() {
            started = true;
        }

        public boolean serviceStarted() {
            return started;
        }

        public String serviceAction(String act) {
            return "echo " + act;
        }

        public void destroyService() {
            started = false;
            destroyed++;
        }
    }

    @Test
    public void servicesAreFoundStartedAndStoppedByName() throws Exception {
        Echo echo = new Echo();
        PluginServiceManager.addService("echo", echo);
        // Registering under a blank name does not throw, and the name is never looked up
        // afterwards.
        PluginServiceManager.addService(" ", new Echo());
        assertSame(echo, PluginServiceManager.getService("echo"));
        // addService does not start the service: the state stays false until startService is
        // called on it.
        assertFalse(PluginServiceManager.isServiceStarted("echo"));
        PluginServiceManager.getService("echo").startService();
        assertTrue(PluginServiceManager.isServiceStarted("echo"));
        assertEquals("echo hi", PluginServiceManager.getService("echo").serviceAction("hi"));

        PluginServiceManager.stopService("echo");
        assertEquals(1, echo.destroyed);
        assertNull(PluginServiceManager.getService("echo"));
        assertFalse(PluginServiceManager.isServiceStarted("echo"));
        // The second stopService finds no service under the name, so destroyed stays at 1.
        PluginServiceManager.stopService("echo");
        assertEquals(1, echo.destroyed);
    }
}
