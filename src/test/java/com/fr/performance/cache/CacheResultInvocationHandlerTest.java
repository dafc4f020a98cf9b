/*
 * Checks a proxy handler that caches a target method's result for a time interval, optionally
 * keyed by the call arguments. A counting target shows which calls get through, and a throwing
 * method shows that the target's exception reaches the caller unwrapped.
 */
package com.fr.performance.cache;

import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CacheResultInvocationHandlerTest {

    public interface Source {
        int next();

        int add(int x);

        void broken();
    }

    /**
     * Counts every call that reaches the target, so the tests can tell which calls the cache
     * absorbed.
     */
    static class Counter implements Source {
        int calls;

        public int next() {
            return ++calls;
        }

        public int add(int x) {
            calls++;
            return x + 100;
        }

        public void broken() {
            throw new IllegalStateException("broken");
        }
    }

    /**
     * The handler gets the target, the interval in ms and whether arguments are part of the cache
     * key.
     */
    private static Source proxy(Counter target, long interval, boolean withParam) {
        return (Source) Proxy.newProxyInstance(Source.class.getClassLoader(), new Class[]{Source.class},
                new CacheResultInvocationHandler(target, interval, withParam));
    }

    @Test
    public void callsWithinTheIntervalGetTheCachedResult() throws Exception {
        Counter counter = new Counter();
        Source source = proxy(counter, 300, false);
        assertEquals(1, source.next());
        assertEquals(1, source.next());
        // Sleeping 400 ms, past the 300 ms interval, makes the cached result stale, so the next
        // call reaches the target and returns 2.
        Thread.sleep(400);
        assertEquals(2, source.next());
        // without withParam, calls with arguments always reach the target
        source.add(1);
        source.add(1);
        // Two calls to next reached the target and both add calls did, 2 + 2 = 4.
        assertEquals(4, counter.calls);
    }

    @Test
    public void withParamCachesPerArguments() {
        Counter counter = new Counter();
        Source source = proxy(counter, 60000, true);
        assertEquals(101, source.add(1));
        assertEquals(101, source.add(1));
        assertEquals(102, source.add(2));
        // add(1) reaches the target, the second add(1) is served from the cache and add(2) reaches
        // it again, 2 calls in all.
        assertEquals(2, counter.calls);
    }

    @Test
    public void targetExceptionsReachTheCaller() {
        try {
            proxy(new Counter(), 300, false).broken();
            fail();
        } catch (IllegalStateException e) {
            // The caller sees the target's own IllegalStateException and message, not a reflective
            // wrapper.
            assertEquals("broken", e.getMessage());
        }
    }
}
