/*
 * Tests collections that record changes made by plugin code so those changes can be undone when
 * the plugin stops. PluginManager is mocked statically: only PluginCode counts as loaded by a
 * plugin, and every context lookup returns one mocked context. That context's executeRecoverable
 * stores each recoverable task in a list instead of running it. Changes the test makes directly
 * record nothing, while each change made through PluginCode records a task whose undo reverses it.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.context.hotdeploy.RecoverableTask;
import com.fr.plugin.manage.PluginManager;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;

public class PluginSandboxCollectionsTest {

    /**
     * Stands for code a plugin loaded: the engine (mocked below) says so of this class only.
     */
    static class PluginCode {
        /**
         * Each helper just forwards to the collection, so that the change is made from inside
         * PluginCode.
         */
        static <E> void add(Collection<E> c, E e) {
            c.add(e);
        }

        static <E> E set(List<E> list, int index, E e) {
            return list.set(index, e);
        }

        static <K, V> void put(Map<K, V> map, K key, V value) {
            map.put(key, value);
        }
    }

    @Test
    public void whatPluginCodeAddsIsUndoneWhenThePluginStops() {
        final List<RecoverableTask> tasks = new ArrayList<RecoverableTask>();
        PluginMarker marker = PluginMarker.create("com.test.sandbox", "1.0");
        PluginContext context = Mockito.mock(PluginContext.class);
        Mockito.when(context.getMarker()).thenReturn(marker);
        // Stores each task instead of running it, so the test can call undo on it later.
        Mockito.doAnswer(invocation -> tasks.add(invocation.getArgument(0))).when(context).executeRecoverable(any());
        // try-with-resources closes the static mock at the end, so later tests see the unmocked
        // PluginManager.
        try (MockedStatic<PluginManager> engine = Mockito.mockStatic(PluginManager.class)) {
            // Answers true only when the argument is PluginCode.class itself.
            engine.when(() -> PluginManager.isLoadByPlugin(any())).thenAnswer(invocation -> invocation.getArgument(0) == PluginCode.class);
            // Both getContext overloads return the same mocked context.
            engine.when(() -> PluginManager.getContext(any(ClassLoader.class))).thenReturn(context);
            engine.when(() -> PluginManager.getContext(any(PluginMarker.class))).thenReturn(context);

            List<String> list = PluginSandboxCollections.newSandboxList();
            Set<String> set = PluginSandboxCollections.newSandboxSet();
            Map<String, Integer> map = PluginSandboxCollections.newSandboxMap();
            // These direct additions come from the test class, which the mock does not treat as
            // plugin code, so they record no task.
            list.add("core");
            set.add("core");
            map.put("core", 1);
            PluginCode.add(list, "plugin");
            PluginCode.add(set, "plugin");
            PluginCode.put(map, "plugin", 2);
            assertEquals(Arrays.asList("core", "plugin"), list);
            assertEquals(2, set.size());
            assertEquals(Integer.valueOf(2), map.get("plugin"));
            // The three calls through PluginCode recorded one task each.
            assertEquals(3, tasks.size());

            // Undoing every task removes only the "plugin" entries and leaves "core" in all three
            // collections.
            for (RecoverableTask task : tasks) {
                task.undo();
            }
            assertEquals(Collections.singletonList("core"), list);
            assertEquals(Collections.singleton("core"), set);
            assertEquals(Collections.singleton("core"), map.keySet());
        }
    }

    @Test
    public void listInsertsOnAddAndReplacesOnSet() {
        final List<RecoverableTask> tasks = new ArrayList<RecoverableTask>();
        PluginContext context = Mockito.mock(PluginContext.class);
        Mockito.when(context.getMarker()).thenReturn(PluginMarker.create("com.test.list", "1.0"));
        Mockito.doAnswer(invocation -> tasks.add(invocation.getArgument(0))).when(context).executeRecoverable(any());
        try (MockedStatic<PluginManager> engine = Mockito.mockStatic(PluginManager.class)) {
            engine.when(() -> PluginManager.isLoadByPlugin(any())).thenAnswer(invocation -> invocation.getArgument(0) == PluginCode.class);
            engine.when(() -> PluginManager.getContext(any(ClassLoader.class))).thenReturn(context);
            engine.when(() -> PluginManager.getContext(any(PluginMarker.class))).thenReturn(context);

            List<String> list = PluginSandboxCollections.newSandboxList();
            list.add("a");
            list.add("c");
            // add with an index inserts and shifts later elements instead of replacing: [a, c]
            // becomes [a, b, c], then [a, b, c, d].
            list.add(1, "b");
            list.add(3, "d");
            assertEquals(Arrays.asList("a", "b", "c", "d"), list);
            // set returns the element it replaced, here "a". Called directly, it records no task.
            assertEquals("a", list.set(0, "z"));
            // The plugin's set returns "z" and records the only task in this test, tasks.get(0).
            assertEquals("z", PluginCode.set(list, 0, "p"));
            assertEquals(Arrays.asList("p", "b", "c", "d"), list);
            // Undoing the plugin's set removes the element at that spot rather than restoring "z":
            // [p, b, c, d] becomes [b, c, d].
            tasks.get(0).undo();
            assertEquals(Arrays.asList("b", "c", "d"), list);
        }
    }
}
