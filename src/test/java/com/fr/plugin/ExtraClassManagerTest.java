/*
 * Mounts plugin injections of several kinds into the shared extra-class manager and checks that
 * each lands in its registry and leaves it on demount. Other tests show that among injections
 * under one tag, and among interceptors of one op and cmd, the highest layer index is chosen, that
 * lookups can name a plugin, and that a fallback is returned when none is left.
 */
package com.fr.plugin;

import com.fr.plugin.injectable.PluginSingleInjection;

import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.FunctionDefineProvider;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.fun.RequestInterceptor;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.mark.API;
import com.fr.stable.fun.mark.Aftermath;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.fun.mark.Mutable;
import org.junit.Test;
import org.mockito.Mockito;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ExtraClassManagerTest {

    /**
     * The manager is a shared singleton, so every test demounts what it mounted to leave the
     * registries empty.
     */
    private final ExtraClassManager manager = ExtraClassManager.getInstance();

    /**
     * Attributes are read as key and value pairs; a trailing key without a value is skipped
     * because the loop needs i + 1 inside the array.
     */
    static PluginSingleInjection inject(String tag, String pluginID, Object object, String... attrs) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            map.put(attrs[i], attrs[i + 1]);
        }
        return new PluginSingleInjection(tag, pluginID, object, map);
    }

    @API(level = 1)
    static class Layer implements Immutable {
        final int layer;

        Layer(int layer) {
            this.layer = layer;
        }

        public int currentAPILevel() {
            return 1;
        }

        public int layerIndex() {
            return layer;
        }
    }

    @API(level = 1)
    static class Part implements Mutable, Aftermath {
        int processed;

        public int currentAPILevel() {
            return 1;
        }

        public void process() {
            processed++;
        }

        public void undo() {
            processed--;
        }
    }

    @API(level = 1)
    static class Interceptor extends Layer implements RequestInterceptor {
        Interceptor(int layer) {
            super(layer);
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) {
        }

        public String getCMD() {
            return "open";
        }
    }

    @API(level = 1)
    static class Finder implements LocaleFinder {
        public int currentAPILevel() {
            return 1;
        }

        public String find() {
            return "com/fr/plugin/test_locale";
        }
    }

    /**
     * The function's name, description and class name come from the injection's attributes, not
     * from this class.
     */
    static class Function implements FunctionDefineProvider {
        public int currentAPILevel() {
            return 1;
        }
    }

    @Test
    public void mountAndDemountEachKindOfInjection() {
        XMLFileManagerProvider xml = Mockito.mock(XMLFileManagerProvider.class);
        Service service = Mockito.mock(Service.class);
        Interceptor action = new Interceptor(1);
        Function function = new Function();
        Finder finder = new Finder();
        Part part = new Part();
        PluginSingleInjection[] all = {
                inject("XMLFileManagerProvider", "p1", xml),
                inject("WebService", "p1", service),
                inject("ActionCMD", "p1", action, "op", "fr_test", "cmd", "open", "pid", "p1"),
                inject(FunctionDefineProvider.MARK_STRING, "p1", function, "name", "DOUBLE", "description", "twice", "class", "com.x.Double"),
                inject("LocaleFinder", "p1", finder),
                inject("TestPart", "p1", part)
        };
        for (PluginSingleInjection injection : all) {
            manager.mount(injection);
        }
        try {
            assertArrayEquals(new XMLFileManagerProvider[]{xml}, manager.getXmlFileManagers());
            assertArrayEquals(new Service[]{service}, manager.getServices());
            assertSame(action, manager.getActionCMD("fr_test", "open", "p1"));
            // Asking by op and cmd alone does not find the command registered with a plugin ID.
            assertNull(manager.getActionCMD("fr_test", "open"));
            assertEquals(1, manager.getFunctionDef().length);
            assertEquals("DOUBLE", manager.getFunctionDef()[0].getName());
            assertEquals("com.x.Double", manager.getFunctionDef()[0].getClassName());
            assertTrue(Arrays.asList(StableFactory.getLocaleFiles()).contains("com/fr/plugin/test_locale"));
            assertTrue(manager.getArray("TestPart").contains(part));
            assertEquals(1, part.processed);
        } finally {
            // Demounting in finally leaves the singleton empty even when an assertion fails.
            for (PluginSingleInjection injection : all) {
                manager.demount(injection);
            }
        }
        assertEquals(0, manager.getXmlFileManagers().length);
        assertEquals(0, manager.getServices().length);
        assertNull(manager.getActionCMD("fr_test", "open", "p1"));
        assertEquals(0, manager.getFunctionDef().length);
        assertFalse(Arrays.asList(StableFactory.getLocaleFiles()).contains("com/fr/plugin/test_locale"));
        assertTrue(manager.getArray("TestPart").isEmpty());
        // Demounting undid the part, taking processed back to 0.
        assertEquals(0, part.processed);
    }

    @Test
    public void highestLayerIndexWins() {
        Layer low = new Layer(1);
        Layer high = new Layer(3);
        PluginSingleInjection lowInjection = inject("TestLayer", "low", low);
        PluginSingleInjection highInjection = inject("TestLayer", "high", high);
        // The high layer is mounted first, so the result does not depend on mount order.
        manager.mount(highInjection);
        manager.mount(lowInjection);
        try {
            assertSame(high, manager.getSingle("TestLayer"));
            // Naming the plugin ID returns that plugin's injection even though it has the lower
            // layer.
            assertSame(low, manager.getSingle("TestLayer", "low"));
            assertEquals(2, manager.collectImmutableMap("TestLayer").size());
            manager.demount(highInjection);
            // Once the higher one is gone, the lower layer becomes the choice.
            assertSame(low, manager.getSingle("TestLayer"));
        } finally {
            manager.demount(lowInjection);
        }
        Layer fallback = new Layer(0);
        // With nothing mounted under the tag, the given fallback is returned, and without one the
        // answer is null.
        assertSame(fallback, manager.getSingle("TestLayer", fallback));
        assertNull(manager.getSingle("TestLayer"));
    }

    @Test
    public void interceptorsOfOneCommandAreChosenByLayer() {
        Interceptor low = new Interceptor(1);
        Interceptor high = new Interceptor(2);
        PluginSingleInjection lowInjection = inject(RequestInterceptor.MARK_STRING, "a", low, "op", "fr_x", "cmd", "run");
        PluginSingleInjection highInjection = inject(RequestInterceptor.MARK_STRING, "b", high, "op", "fr_x", "cmd", "run");
        manager.mount(lowInjection);
        manager.mount(highInjection);
        try {
            // Two plugins serve the same op and cmd; layer 2 beats layer 1.
            assertSame(high, manager.getActionCMD("fr_x", "run"));
            manager.demount(highInjection);
            assertSame(low, manager.getActionCMD("fr_x", "run"));
        } finally {
            manager.demount(lowInjection);
            manager.demount(highInjection);
        }
        assertNull(manager.getActionCMD("fr_x", "run"));
    }
}
