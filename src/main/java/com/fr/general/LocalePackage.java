/*
 * Holds the resource bundles loaded for one locale and answers key lookups across them.
 * addResourceBundle loads a bundle and stores it with no key set yet. getLocText builds each
 * bundle's key set the first time it visits that bundle, keeps it in the same map, and returns the
 * first non-empty value found. Both methods synchronize on the package because lookups also write
 * into the map.
 */
package com.fr.general;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * 语言包.其中保存了ResourceBundle
 */
public class LocalePackage {
    //ResourceBundle实体, 及其key集合(延迟生成)
    private Map<ResourceBundle, Set<String>> map;

    public LocalePackage(){
        this.map = new HashMap<ResourceBundle, Set<String>>();
    }

    /**
     * 添加资源包
     *
     * @param locale 指定的语言环境
     * @param filePath 属性文件路径.只需要路径.例如：com/fr/base/locale/platform,它会加载com.fr.base包底下的locale的platform开头的资源包
     */
    public synchronized void addResourceBundle(Locale locale, String filePath) {
        try {
            ResourceBundle bundle = IOUtils.getBundle(filePath, locale, Inter.class);
            // A null value means the key set has not been built yet; getLocText fills it on the
            // first lookup.
            this.map.put(bundle, null);
        } catch (Throwable ex) {
            // A bundle that fails to load is logged and skipped, so the other paths still load.
            FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }

    }

    /**
     * 得到装载文件里的所有ResourceBundle.
     *
     * @return 不可修改的ResourceBundle集合
     */
    public Set<ResourceBundle> getKindsOfResourceBundle(){
        // Read-only view backed by the live map, so bundles added later appear in it.
        return Collections.unmodifiableSet(this.map.keySet());
    }

    /**
     * 根据传进来的键值找出它的value。遍历所有ResourceBundle
     * 然后再在每个ResourceBundle取出来看是否有find的key value.而且返回第一个非空value
     * 如果都没找到key value.则直接返回这个key的String。
     *
     * @param key 需要找到properties文件里对应key是什么value
     * @return 找到的值
     */
    public synchronized String getLocText(String key) {
        Set<String> set = null;
        // HashMap order is not the order of addition, so when several bundles define the same key,
        // which one answers is not fixed.
        for (ResourceBundle bundle : this.map.keySet()) {// 对于那么ResourceBundle 取出的bundle
            set = this.map.get(bundle);
            if (set == null) {
                set = this.handleKeySet(bundle);
                // Replacing the value of an existing key does not change the map's structure, so
                // the keySet iteration continues without a ConcurrentModificationException.
                this.map.put(bundle, set);
            }
            if (set.contains(key)) {
                String value = bundle.getString(key);
                // An empty value is skipped so that another bundle can still supply text for the
                // key.
                if (StringUtils.isNotEmpty(value)) {
                    return value;
                }
            }
        }
        return key;
    }
    
    public Set<String> handleKeySet(ResourceBundle bundle){
        Set<String> set = new HashSet<String>();
        // ResourceBundle.getKeys also yields keys from parent bundles, so inherited keys are found
        // as well.
        Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()) {// 循环取出来properties文件的key
            set.add(keys.nextElement());
        }
        return set;
    }
}
