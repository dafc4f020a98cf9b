/*
 * Serves classpath resources as fresh in-memory streams, doing the actual read on a shared thread
 * pool. readResource submits a ResourceReadTask and blocks on its Future. The task asks the static
 * LazyCalculateContainer for the resource's bytes, passing a ResourceBytesCreator that can load
 * them. For resources where needCache is true, non-empty results are also kept in
 * cachedInputSteam, so later reads skip the pool. An empty or failed read is returned as null.
 */
package com.fr.general;

import com.fr.stable.StringUtils;
import com.fr.stable.collections.lazy.LazyCalculateContainer;
import com.fr.stable.collections.lazy.LazyValueCreator;
import com.fr.stable.fun.impl.AbstractResourceReadProcessor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 用于处理一些资源的读取。这些资源是固定不变，且需要经常读取多次的.
 * 例如com/fr/web/core/下面的session.html
 *
 */
public class LazyResourceReader extends AbstractResourceReadProcessor {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile LazyResourceReader instance = null;
    /**
     * Shared by every ResourceReadTask; it is given a ResourceBytesCreator to produce a resource's
     * bytes.
     */
    private static LazyCalculateContainer<byte[]> container = new LazyCalculateContainer<byte[]>();
    /**
     * Fixed pool sized to the processor count plus one.
     */
    private static ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    /**
     * Only non-empty byte arrays are stored, so a resource that could not be read is tried again
     * on each request.
     */
    private static Map<String, byte[]> cachedInputSteam = new ConcurrentHashMap<String, byte[]>();
    
    public static LazyResourceReader getInstance(){
        if (instance == null){
            synchronized (LazyResourceReader.class){
                if (instance == null){
                    instance = new LazyResourceReader();
                }
            }
        }
        return instance;
    }

    public InputStream readResource(String resource) {
        byte[] bytes;
        if (needCache(resource)) {
            if (cachedInputSteam.containsKey(resource)) {
                bytes = cachedInputSteam.get(resource);
            } else {
                bytes = this.createInputSteamBytes(resource);
                if (bytes != null && bytes.length > 0) {
                    cachedInputSteam.put(resource, bytes);
                }
            }
        } else {
            bytes = this.createInputSteamBytes(resource);
        }
        if (bytes != null && bytes.length > 0) {
            // Each call gets a new stream over the shared array, so callers reading at the same
            // time keep separate positions.
            return new ByteArrayInputStream(bytes);
        }
        return null;
    }
    
    private byte[] createInputSteamBytes(String resource) {
        byte[] bytes = null;
        ResourceReadTask readTask = new ResourceReadTask(resource);
        try {
            Future<byte[]> task = pool.submit(readTask);
            // The caller waits for the pool thread; any exception, including interruption or a
            // failed read, yields null.
            bytes = task.get();
        } catch (Exception e) {
            //Get bytes failed
            bytes = null;
        }

        return bytes;
    }

    /**
     * 缓存资源文件
     * @return 缓存资源文件集合
     */
    public String[] cachedResources() {
        // The single resource path this reader lists as cacheable.
        return new String[]{ "com/fr/web/core/session.html" };
    }

    /**
     * 创建缓存对象
     */
    private class ResourceBytesCreator implements LazyValueCreator<byte[]> {
        String resource;

        public ResourceBytesCreator(String resource) {
            this.resource = resource;
        }

        public byte[] create() {
            InputStream inputStream = null;
            if (StringUtils.isNotEmpty(resource)) {
                // Class.getResourceAsStream resolves a path without a leading "/" relative to the
                // GeneralUtils package, so one is added to search from the classpath root.
                if (!resource.startsWith("/")) {
                    inputStream = GeneralUtils.class.getResourceAsStream("/" + resource);
                } else {
                    inputStream = GeneralUtils.class.getResourceAsStream(resource);
                }
            }
            if (inputStream != null) {
                return IOUtils.inputStream2Bytes(inputStream);
            }
            // An empty array stands for "not found"; readResource turns it into null.
            return new byte[0];
        }
    }
    
    private class ResourceReadTask implements Callable<byte[]> {

        String resource;

        public ResourceReadTask(String resource) {
            this.resource = resource;
        }

        public byte[] call() throws Exception {
            return container.get(resource, new ResourceBytesCreator(resource));
        }
    }
}
