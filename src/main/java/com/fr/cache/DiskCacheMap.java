/*
 * A Map whose values live on disk: each value is serialized into its own file inside a
 * per-instance directory under the cache provider's cache directory, and an in-memory Hashtable
 * maps each key to that file. put, get and remove serialize and deserialize through
 * SerializationUtils while holding the Hashtable's lock. The entry set and its iterator wrap the
 * same Hashtable, so values are read from disk only when getValue is called. The directory is
 * created when first needed, marked deleteOnExit, and deleted by clear, release or finalization.
 * Values must be Serializable, because put casts them.
 */
package com.fr.cache;

import com.fr.general.ManagerFactory;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.serialize.SerializationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DiskCacheMap extends AbstractMap {

    /**
     * Set in the constructor and created again by getCacheDirectory whenever the directory no
     * longer exists, for example after clear has deleted it.
     */
    private File cacheDirectory = null;
    private String prefix = "MapCache";

    //Hashtable key and file name
    private Map key_file_map = new Hashtable();

    public DiskCacheMap() {
        cacheDirectory = getCacheDirectory();
    }

    public boolean containsKey(Object key) {
        return key_file_map.containsKey(key);
    }

    public Object put(Object key, Object value) {
        // An existing key keeps its file: the old value is read back and the new one is written
        // over it, so the returned previous value comes from disk. If either step throws, the
        // error is logged and whatever was read so far is returned.
        if (key_file_map.containsKey(key)) {
            synchronized (key_file_map) {
                File file = (File) key_file_map.get(key);
                if (file != null) {
                    Object obj = null;
                    try {
                        obj = SerializationUtils.deserializable(file);
                        SerializationUtils.serializable((Serializable) value, file);
                    } catch (Exception e) {
                        FRLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                    return obj;
                }
            }
        }

        // A new key gets a fresh file named prefix_millis_random, such as MapCache_<millis>_417.
        // getCacheDirectory is called again here so that a directory removed by clear is recreated
        // first.
        File file = new File(getCacheDirectory(), getPrefix() + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
        try {
            SerializationUtils.serializable((Serializable) value, file);
        } catch (FileNotFoundException ff) {
            FRLoggerFactory.getLogger().errorWithServerLevel("\n" + InterProviderFactory.getProvider().getLocText("Cache_Dir_File_Permission_Error") + "\n" + ff.getMessage(), ff);
        }catch (IOException ie){

        }
        // The key is mapped even when the write failed, and a later get then finds no readable
        // file and returns null.
        key_file_map.put(key, file);
        return null;
    }


    public Object remove(Object key) {
        synchronized (key_file_map) {
            // The mapping is removed first. The previous value is then read back, giving null if
            // it is unreadable, before its file is deleted.
            File file = (File) key_file_map.remove(key);
            if (file != null) {
                Object obj = null;
                try {
                    obj = SerializationUtils.deserializable(file);
                } catch (Exception e) {
                }
                StableUtils.deleteFile(file);
                return obj;
            } else {
                return null;
            }
        }
    }

    public Object get(Object key) {
        // Each call deserializes the file again and returns a newly built object, so changes made
        // to it are not stored until put is called.
        synchronized (key_file_map) {
            File file = (File) key_file_map.get(key);
            if (file != null) {
                try {
                    return SerializationUtils.deserializable(file);
                } catch (FileNotFoundException fe) {
                    FRLoggerFactory.getLogger().errorWithServerLevel("\n" + InterProviderFactory.getProvider().getLocText("Cache_Dir_File_Permission_Error") + "\n" + fe.getMessage(), fe);
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

    public int size() {
        return key_file_map.size();
    }

    public Set entrySet() {
        return new CacheEntrySet();
    }

    public void clear() {
        // Deletes the whole directory rather than individual files. cacheDirectory keeps the
        // deleted path, and the next put recreates the directory through getCacheDirectory.
        key_file_map.clear();
        if (cacheDirectory != null) {
            StableUtils.deleteFile(cacheDirectory);
        }
    }

    private String getPrefix() {
        return prefix;
    }

    private File getCacheDirectory() {
        if (cacheDirectory == null || !cacheDirectory.exists()) {
            // The name is DATA_<millis>_<0..999>. While that directory exists, a new random number
            // with the counter appended is tried, for example 253 and counter 0 giving
            // DATA_<millis>_2530.
            cacheDirectory = new File(ManagerFactory.getCacheProvider().getCacheDirectory(), "DATA_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
            int i = 0;
            while (cacheDirectory.exists()) {
                cacheDirectory = new File(ManagerFactory.getCacheProvider().getCacheDirectory(), "DATA_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + i);
                i++;
            }
            StableUtils.mkdirs(cacheDirectory);
            // deleteOnExit removes the directory at JVM exit only if it is empty by then.
            cacheDirectory.deleteOnExit();
        }
        return cacheDirectory;
    }

    public void release() {
        // Deletes the directory but, unlike clear, leaves key_file_map intact, so later get calls
        // for those keys return null.
        if (cacheDirectory != null) {
            StableUtils.deleteFile(cacheDirectory);
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        // Runs release when the map is finalized, so its directory is removed along with it.
        this.release();
    }

    //////////////////////////////////////////////////////////////////////////
    static class CacheEntry implements Map.Entry {
        /**
         * Wraps one key-to-file entry of key_file_map. The value is never held in memory; getValue
         * and setValue go to the file each time.
         */
        Map.Entry key_file_entry = null;

        CacheEntry(Map.Entry key_file_entry) {
            this.key_file_entry = key_file_entry;
        }

        public Object getKey() {
            return key_file_entry.getKey();
        }

        public Object getValue() {
            File file = (File) key_file_entry.getValue();
            if (file != null) {
                try {
                    return SerializationUtils.deserializable(file);
                } catch (Exception e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            return null;
        }

        public Object setValue(Object value) {
            // Overwrites the file in place after reading the old value, and the key-to-file
            // mapping stays unchanged. Unlike the map's own methods, it does not lock
            // key_file_map.
            File file = (File) key_file_entry.getValue();
            if (file != null) {
                Object obj = null;
                try {
                    obj = SerializationUtils.deserializable(file);
                    SerializationUtils.serializable((Serializable) value, file);
                } catch (Exception e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(), e);
                    return null;
                }
                return obj;
            }
            return null;
        }

        public boolean equals(Object o) {
            if (!(o instanceof CacheEntry)) {
                return false;
            }
            CacheEntry cacheEntry = (CacheEntry) o;
            // Equality follows the wrapped key/file entry, not the deserialized value, and
            // hashCode adds 1 to that entry's hash.
            return key_file_entry.equals(cacheEntry.key_file_entry);
        }

        public int hashCode() {
            return (key_file_entry.hashCode() + 1);
        }

        public String toString() {
            return "CacheEntry" + key_file_entry.toString();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    private class CacheEntrySet extends AbstractSet {

        @Override
        public Iterator iterator() {
            return new CacheEntryIterator();
        }

        public boolean contains(Object o) {
            // contains and remove on the set are unsupported; entries can be removed only through
            // the iterator.
            throw new UnsupportedOperationException();
        }

        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        public int size() {
            // size and clear delegate to the enclosing map, so clearing the set also deletes the
            // cache directory.
            return DiskCacheMap.this.size();
        }

        public void clear() {
            DiskCacheMap.this.clear();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    private class CacheEntryIterator implements Iterator {
        Iterator key_file_iterator = null;
        /**
         * Remembers the last entry returned by next, so that remove knows which file to delete.
         */
        private transient Map.Entry entry = null;

        public CacheEntryIterator() {
            key_file_iterator = key_file_map.entrySet().iterator();
        }

        public boolean hasNext() {
            return key_file_iterator.hasNext();
        }

        public Object next() {
            entry = (Map.Entry) key_file_iterator.next();
            return new CacheEntry(entry);
        }

        /**
         * Drops the mapping through the iterator and deletes the entry's file.
         */
        public void remove() {
            key_file_iterator.remove();
            if (entry != null) {
                StableUtils.deleteFile((File) entry.getValue());
            }
        }
    }
}
