/*
 * Supplies plugin-provided translations that are consulted before the built-in text lookup. A
 * static listener watches plugins that carry an "I18NTransformer" and, when one starts or stops,
 * calls refresh. Under the write lock, refresh rebuilds the list of locale paths from the running
 * plugins' transformers and empties the per-locale cache. getLocText takes the read lock. On the
 * first lookup for a locale, initCache merges every key from the bundles at those paths, plus the
 * paths of transformers marked in StableFactory, into one map. Because refresh waits for all
 * readers to release, a cache is never cleared in the middle of a lookup.
 */
package com.fr.general;

import com.fr.locale.InterInterceptor;
import com.fr.locale.InterProviderFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginListenerRegistration;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.I18NTransformer;
import com.fr.stable.resource.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class InterInterceptorImpl implements InterInterceptor {
    /**
     * The one shared instance; both the static plugin listener and register act on it.
     */
    private static final InterInterceptorImpl INSTANCE = new InterInterceptorImpl();
    /**
     * Static read-write lock: lookups share the read side, and refresh takes the write side so
     * that clearing paths and caches cannot overlap a lookup.
     */
    private static ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Distinct, non-empty locale paths taken from running plugins; only refresh writes it, and
     * initCache copies it.
     */
    private final List<String> paths = new ArrayList<String>();
    /**
     * Merged key-to-text map per locale; a locale is present only once initCache has finished
     * building its map.
     */
    private final Map<Locale, Map<String, String>> caches = new ConcurrentHashMap<Locale, Map<String, String>>();
    static {
        PluginFilter filter = new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                return context.contain("I18NTransformer");
            }
        };
        // Runs refresh whenever a plugin with an I18NTransformer changes running state, so the
        // next lookup reloads from the new set of paths.
        PluginListenerRegistration.getInstance().listenRunningChanged(new PluginEventListener() {
            @Override
            public void on(PluginEvent event) {
                INSTANCE.refresh();
            }
        }, filter);
    }
    private void refresh(){
        lock.writeLock().lock();
        try {
            paths.clear();
            // Dropping every cached locale forces each one to be rebuilt from the new path list on
            // its next lookup.
            caches.clear();
            Iterator<PluginContext> iterator = PluginManager.getContexts(new PluginFilter() {
                @Override
                public boolean accept(PluginContext context) {
                    return context.contain("I18NTransformer");
                }
            }).iterator();
            while (iterator.hasNext()) {
                PluginContext context = iterator.next();
                for (I18NTransformer transformer : context.getRuntime().<I18NTransformer>get("I18NTransformer")) {
                    String localePath = transformer.getLocalePath();
                    // Skips empty paths and paths already listed, so two transformers that share a
                    // path add it once.
                    if(StringUtils.isNotEmpty(localePath) && !paths.contains(localePath)){
                        paths.add(transformer.getLocalePath());
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static InterInterceptor getInstance(){
        return INSTANCE;
    }

    /**
     * Hooks the shared instance into InterProviderFactory so that text lookups can consult plugin
     * translations.
     */
    public static void register(){
        InterProviderFactory.registerInterceptor(INSTANCE);
    }

    @Override
    public String getLocText(Locale locale, String key) {
        // Returns null rather than the key; InterProviderImpl treats null as "no plugin text" and
        // falls back to its own bundles.
        if(locale == null || StringUtils.isBlank(key)){
            return null;
        }
        lock.readLock().lock();
        try {
            initCache(locale);
            // Null when no bundle for this locale defines the key.
            return caches.get(locale).get(key);
        } finally {
            lock.readLock().unlock();
        }
    }

    private void initCache(Locale locale){
        if(caches.containsKey(locale)){
            return;
        }
        // Several threads can hold the read lock together, so this monitor lets only one build a
        // locale's map; threads that waited find the locale present and return.
        synchronized (this){
            if(caches.containsKey(locale)){
                return;
            }
            if(caches.containsKey(locale)){
                return;
            }
            Map<String, String> map = new HashMap<String,String>();
            // Collecting into a set removes overlap between plugin paths and the paths of marked
            // transformers.
            Set<String> set = new HashSet<String>(paths);
            I18NTransformer[] markedObjectsFromCollection = StableFactory.getMarkedObjectsFromCollection("I18NTransformer", I18NTransformer.class);
            if(markedObjectsFromCollection != null){
                for (I18NTransformer transformer : markedObjectsFromCollection) {
                    set.add(transformer.getLocalePath());
                }
            }
            for (String path : set) {
                // A path with no bundle for this locale contributes nothing and is skipped.
                ResourceBundle bundle = ResourceLoader.getBundle(path, locale, getClass());
                if(bundle == null){
                    continue;
                }
                for (String key : bundle.keySet()) {
                    // When two bundles define the same key, the one visited later wins, and
                    // HashSet iteration order is not fixed.
                    map.put(key, bundle.getString(key));
                }
            }
            // The map is published only when complete, so the unsynchronized check at the top
            // never sees a half-filled map.
            caches.put(locale, map);
        }
    }
}
