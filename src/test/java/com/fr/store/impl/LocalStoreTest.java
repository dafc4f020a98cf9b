/*
 * Checks that saving a key again without an expiry replaces an earlier expiring value: after 100
 * ms, past the 50 ms expiry, "new" is still read.
 */
package com.fr.store.impl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LocalStoreTest {

    @Test
    public void aPlainSaveAfterASaveWithExpireDoesNotExpire() throws Exception {
        LocalStore store = new LocalStore();
        try {
            store.save("ns", "k", "old", 50L);
            store.save("ns", "k", "new");
            Thread.sleep(100);
            assertEquals("new", store.get("ns", "k"));
        } finally {
            store.clean();
        }
    }
}
