/*
 * Exercises the static registries of StableFactory in three tests: marked objects, marked classes
 * and object collections kept under string keys; XML descriptions turned into new objects by
 * cloning a registered prototype; and resource file lists per category, registered per owner
 * object. A customer added through StableCustomerRegister records which resource types were
 * reported as updated. All registrations land in shared static state, so the keys and categories
 * here carry a "test." prefix or names of their own.
 */
package com.fr.stable.bridge;

import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.bridge.container.ResourceType;
import com.fr.stable.bridge.event.StableCustomerRegister;
import com.fr.stable.bridge.event.StableFactoryCustomer;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StableFactoryTest {

    /**
     * Two constructors give the lookup by argument types both a no-argument and an int variant to
     * choose from.
     */
    public static class Counter {
        final int start;

        public Counter() {
            this(0);
        }

        public Counter(int start) {
            this.start = start;
        }
    }

    /**
     * Proto's clone goes to Object.clone, a shallow field copy, so every copy made from it keeps
     * name "proto".
     */
    public static class Proto implements XMLable {
        String name = "proto";

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    @Test
    public void marksObjectsAndClassesAndMakesInstances() {
        Counter counter = new Counter();
        StableFactory.registerMarkedObject("test.counter", counter);
        assertSame(counter, StableFactory.getMarkedObject("test.counter", Counter.class));
        // a stored object of another type gives the default
        assertEquals("dflt", StableFactory.getMarkedObject("test.counter", String.class, "dflt"));
        assertNull(StableFactory.getMarkedObject("test.unknown", Counter.class));

        StableFactory.registerMarkedClass("test.counterClass", Counter.class);
        assertEquals(Counter.class, StableFactory.getMarkedClass("test.counterClass", Object.class));
        assertNull(StableFactory.getMarkedClass("test.counterClass", String.class));
        // The call without arguments builds through Counter(), which chains to Counter(0), so
        // start is 0.
        assertEquals(0, StableFactory.getMarkedInstanceObjectFromClass("test.counterClass", Counter.class).start);
        // Integer argument finds the int constructor
        Counter seven = StableFactory.getMarkedInstanceObjectFromClass("test.counterClass", new Object[]{7}, Counter.class);
        assertEquals(7, seven.start);
        try {
            // "x" is a String and Counter has only () and (int), so no constructor matches; the
            // exception's message must name the key.
            StableFactory.getMarkedInstanceObjectFromClass("test.counterClass", new Object[]{"x"}, Counter.class);
            fail("no constructor takes a String");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("test.counterClass"));
        }

        // A single object and then an array both append to one collection in order, and the
        // repeated "a" is kept: one element plus two gives three.
        StableFactory.registerMarkedObjectToCollection("test.list", "a");
        StableFactory.registerMarkedObjectToCollection("test.list", new Object[]{"b", "a"});
        assertArrayEquals(new String[]{"a", "b", "a"}, StableFactory.getMarkedObjectsFromCollection("test.list", String.class));
        // After clearing, the lookup gives an empty array, not null.
        StableFactory.clearMarkedObjectCollection("test.list");
        assertEquals(0, StableFactory.getMarkedObjectsFromCollection("test.list", String.class).length);
    }

    @Test
    public void createsXmlObjectsAsClonesOfThePrototype() {
        Proto proto = new Proto();
        StableFactory.registerXMLDescription("TestProto", proto);
        XMLable made = StableFactory.createXmlObject("TestProto");
        // Each call yields a new object, yet it carries the prototype's field values.
        assertNotSame(proto, made);
        assertEquals("proto", ((Proto) made).name);
        try {
            StableFactory.createXmlObject("NoSuchDescription");
            fail("unknown description");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("NoSuchDescription"));
        }
    }

    @Test
    public void keepsResourceFilesPerCategoryUntilTheirOwnerIsRemoved() {
        final List<ResourceType> updates = new ArrayList<ResourceType>();
        // The customer listens only for JavaScriptFile, and updates records every notification it
        // gets.
        StableCustomerRegister.getInstance().add(new StableFactoryCustomer() {
            public void resourceUpdated(ResourceType resourceType) {
                updates.add(resourceType);
            }
        }, new ResourceType[]{ResourceType.JavaScriptFile});

        Object owner1 = new Object();
        Object owner2 = new Object();
        // Two owners register overlapping files under one category; the merged list keeps
        // first-seen order and lists "/b.js" once, so a,b plus b,c gives a,b,c.
        StableFactory.registerJavaScriptFiles(owner1, register("test.js", "/a.js", "/b.js"));
        StableFactory.registerJavaScriptFiles(owner2, register("test.js", "/b.js", "/c.js"));
        assertEquals(Arrays.asList("/a.js", "/b.js", "/c.js"), Arrays.asList(StableFactory.getJavaScriptFiles("test.js")));
        assertEquals(0, StableFactory.getJavaScriptFiles("no.such.category").length);

        // Removing owner1's registers and refreshing drops "/a.js" but keeps "/b.js", which owner2
        // still lists; by now updates must hold exactly one JavaScriptFile entry.
        StableFactory.removeJavaScriptRegisters(owner1);
        StableFactory.refreshJavaScriptFiles();
        assertEquals(Arrays.asList("/b.js", "/c.js"), Arrays.asList(StableFactory.getJavaScriptFiles("test.js")));
        assertEquals(Arrays.asList(ResourceType.JavaScriptFile), updates);

        // Registering the same locale path twice in one call leaves a single entry.
        StableFactory.registerLocaleFile(new String[]{"com/test/locale/one", "com/test/locale/one"});
        assertEquals(1, countOf(StableFactory.getLocaleFiles(), "com/test/locale/one"));
        StableFactory.removeLocaleFile(new String[]{"com/test/locale/one"});
        assertEquals(0, countOf(StableFactory.getLocaleFiles(), "com/test/locale/one"));
    }

    /**
     * Counts entries equal to value; values must contain no null, since equals is called on each
     * entry.
     */
    private static int countOf(String[] values, String value) {
        int n = 0;
        for (String v : values) {
            n += v.equals(value) ? 1 : 0;
        }
        return n;
    }

    /**
     * Builds a ResourceRegister for the category whose filePaths returns the given varargs array.
     */
    private static ResourceRegister register(String category, final String... files) {
        return new ResourceRegister(category) {
            public String[] filePaths() {
                return files;
            }
        };
    }
}
