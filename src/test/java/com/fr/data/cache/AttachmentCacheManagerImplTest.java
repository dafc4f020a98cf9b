/*
 * Checks the attachment cache. Stored content lives as one file in the cache directory's attach
 * folder until it is removed, and content supplied later by a delegate is stored on first fetch.
 * Two threads fetching one delegate at once cause it to be made once, and a fetch from another
 * cluster node that breaks off mid-body leaves nothing behind. setUp points the cache at a
 * temporary folder and registers a UUID ID creator and the manager. The tests share that static
 * state, so file counts are compared as before/after differences.
 */
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.cache.CacheProvider;
import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.stable.ClusterHelperProvider;
import com.fr.cluster.stable.ClusterState;
import com.fr.file.ClusterConfigManagerProvider;
import com.fr.general.ManagerFactory;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.handlers.UUIDAttachmentIDCreator;
import com.sun.net.httpserver.HttpServer;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class AttachmentCacheManagerImplTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() {
        // Only the cache directory is stubbed on the mocked provider.
        CacheProvider cache = mock(CacheProvider.class);
        when(cache.getCacheDirectory()).thenReturn(tmp.getRoot());
        ManagerFactory.registerCacheProvider(cache);
        StableFactory.registerMarkedObject("AttachmentIDCreator", new UUIDAttachmentIDCreator());
        AttachmentCacheManagerImpl.register();
    }

    private static int storedFiles() {
        // The attach folder may not exist yet, in which case listFiles gives null and the count is
        // 0.
        File[] files = new File(tmp.getRoot(), "attach").listFiles();
        return files == null ? 0 : files.length;
    }

    @Test
    public void storesAttachmentsInFilesUntilRemoved() {
        byte[] bytes = "content".getBytes(StandardCharsets.UTF_8);
        int before = storedFiles();
        Attachment attachment = AttachmentCacheManagerImpl.getInstance().addAttachment("image", "a.png", bytes, 3, 4);
        assertEquals(before + 1, storedFiles());
        Attachment found = AttachmentCacheManagerImpl.getInstance().getAttachment(attachment.getID());
        assertArrayEquals(bytes, found.getBytes());
        // The width 3 passed to addAttachment comes back on the stored attachment.
        assertEquals(3, found.getWidth());

        // Removing through AttachmentSource deletes the file, and the manager then finds nothing
        // for that ID.
        AttachmentSource.removeAttachment(attachment.getID());
        assertEquals(before, storedFiles());
        assertNull(AttachmentCacheManagerImpl.getInstance().getAttachment(attachment.getID()));
    }

    @Test
    public void delegateContentIsStoredOnFirstUse() {
        final byte[] bytes = "made later".getBytes(StandardCharsets.UTF_8);
        // The lambda produces bytes only when it is called, not when the attachment is added.
        Attachment delegate = AttachmentCacheManagerImpl.getInstance().addAttachment("file", "report.txt", () -> bytes);
        Attachment stored = AttachmentCacheManagerImpl.getInstance().getAttachment(delegate.getID());
        assertArrayEquals(bytes, stored.getBytes());
        // After the first fetch the delegate entry is gone, and AttachmentSource serves the stored
        // copy.
        assertNull(AttachmentSource.getDelegateAttachment(delegate.getID()));
        assertArrayEquals(bytes, AttachmentSource.getAttachment(delegate.getID()).getBytes());
        AttachmentSource.removeAttachment(delegate.getID());
    }

    @Test
    public void aDelegateAskedForByTwoThreadsAtOnceIsStoredOnce() throws Exception {
        final AtomicInteger made = new AtomicInteger();
        // Each supplier call counts down and then waits up to a second for a second call. This
        // holds the first maker open while the other thread asks, so made reads 2 if both threads
        // ran the supplier.
        final CountDownLatch bothIn = new CountDownLatch(2);
        final Attachment delegate = AttachmentCacheManagerImpl.getInstance().addAttachment("file", "both.txt", () -> {
            made.incrementAndGet();
            bothIn.countDown();
            try {
                bothIn.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException clears.
                Thread.currentThread().interrupt();
            }
            return "made once".getBytes(StandardCharsets.UTF_8);
        });
        int before = storedFiles();
        Thread other = new Thread(() -> AttachmentSource.getAttachment(delegate.getID()));
        other.start();
        Attachment stored = AttachmentSource.getAttachment(delegate.getID());
        // Joining before the asserts makes sure the other thread's fetch has finished.
        other.join();
        assertEquals(1, made.get());
        assertEquals(before + 1, storedFiles());
        // A repeated fetch returns the same stored object, not a newly built one.
        assertSame(stored, AttachmentSource.getAttachment(delegate.getID()));
        AttachmentSource.removeAttachment(delegate.getID());
    }

    @Test
    public void anAttachmentCutOffWhileFetchedFromAnotherNodeIsNotKept() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/", exchange -> {
            // A length of 0 means a chunked body. Throwing after the first part leaves that body
            // unfinished.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("the first part".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        peer.start();
        ClusterHelperProvider cluster = mock(ClusterHelperProvider.class);
        // The mocked cluster reports this node as a member.
        when(cluster.getClusterState()).thenReturn(ClusterState.MEMBER);
        ClusterConfigManagerProvider config = mock(ClusterConfigManagerProvider.class);
        // The ID asked for below starts with "peer", the node name this stub resolves to the local
        // server.
        when(config.getServiceURL("peer")).thenReturn("http://127.0.0.1:" + peer.getAddress().getPort() + "/");
        // The current config is saved so the finally block can put it back.
        Object configBefore = StableFactory.getMarkedObject(ClusterConfigManagerProvider.KEY, Object.class);
        StableFactory.registerMarkedObject(ClusterConfigManagerProvider.KEY, config);
        ClusterHelperFactory.registerProvider(cluster);
        try {
            // The cut-off fetch yields null both from the manager and from AttachmentSource, so
            // the partial bytes are not kept.
            assertNull(AttachmentCacheManagerImpl.getInstance().getAttachment("peer_cut"));
            assertNull(AttachmentSource.getAttachment("peer_cut"));
        } finally {
            ClusterHelperFactory.registerProvider(ClusterHelperProvider.EMPTY);
            if (configBefore != null) {
                StableFactory.registerMarkedObject(ClusterConfigManagerProvider.KEY, configBefore);
            }
            // stop(0) shuts the server down without waiting for open exchanges.
            peer.stop(0);
        }
    }
}
