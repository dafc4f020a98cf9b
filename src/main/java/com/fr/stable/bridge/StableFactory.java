/*
 * Keeps a process-wide registry, reached through static methods that act on the current singleton,
 * that maps string keys to objects, classes, object lists, XML prototypes and weblet classes, and
 * builds instances from them on request. JavaScript and style file paths are held in two resource
 * containers that are rebuilt when a matching plugin's running state changes, and named JavaScript
 * aggregates and locale file names are kept alongside them. When the servlet stops, the singleton
 * is replaced with a fresh, empty one, so everything registered before must be registered again.
 * Most lookups answer a missing key or a type mismatch with null or a caller default rather than
 * an exception; createXmlObject and the constructor-argument lookup are the exceptions.
 */
package com.fr.stable.bridge;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginListenerPriority;
import com.fr.plugin.observer.PluginListenerRegistration;
import com.fr.plugin.observer.PluginListenerScope;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.container.DefaultResourceContainer;
import com.fr.stable.bridge.container.ResourceContainer;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.bridge.container.ResourceType;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.stable.web.Weblet;
import com.fr.stable.xml.XMLable;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按标识注册并创建实现类、对象及资源文件的工厂。
 */

public class StableFactory {

    /**
     * Static methods read this field on every call, so once the servlet-stop listener swaps it
     * they see only the new, empty registries.
     */
    private static StableFactory instance = new StableFactory();

    /**
     * Prototypes keyed by class name; createXmlObject hands out clones of them, never the stored
     * object.
     */
    private Map<String, XMLable> xmlMap = new ConcurrentHashMap<String, XMLable>();

    /**
     * Weblet classes keyed by name; createWeblet makes a new instance per call.
     */
    private Map<String, Class> webletMap = new ConcurrentHashMap<String, Class>();

    /**
     * Insertion-ordered and free of duplicates, so getLocaleFiles returns names in
     * first-registration order.
     */
    private Set<String> localeFileDirSet = new LinkedHashSet<String>();

    private ResourceContainer javaScriptFilesContainer = new DefaultResourceContainer(ResourceType.JavaScriptFile);

    // 不同模块需要聚合的js文件
    private Map<String, Aggregate> javascriptFilesAggregate = new ConcurrentHashMap<String, Aggregate>();

    private ResourceContainer styleFileContainer = new DefaultResourceContainer(ResourceType.StyleTypeFile);

    // 标记的实例Map
    private Map<String, Object> markedMap = new ConcurrentHashMap<String, Object>();
    // 标记的实例类Map
    private Map<String, Class<?>> markedClassMap = new ConcurrentHashMap<String, Class<?>>();
    // 标记的实例列表Map
    private Map<String, List<Object>> markedLinkedListMap = new ConcurrentHashMap<String, List<Object>>();

    /**
     * Filled by getExtraClassManager on its first successful lookup; stays null while that lookup
     * fails.
     */
    private ExtraClassManagerProvider extraClassManagerProvider = null;

    static {
        // servlet 启动时补建实例，停止时重设实例
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStart() {
                if (instance == null) {
                    instance = new StableFactory();
                }
            }

            @Override
            public void onServletStop() {
                // Replacing rather than clearing drops every registry at once; the new constructor
                // also attaches its own plugin listeners.
                instance = new StableFactory();
            }
        });
    }

    public static StableFactory getInstance() {
        return instance;
    }

    /**
     * 构造函数.
     */
    private StableFactory() {
        // Listeners are attached per instance, but their handlers call the static refresh methods,
        // which act on whichever instance is current when the event fires.
        this.listenPlugin();
    }

    /*
     * 监听插件.
     */
    private void listenPlugin() {
        this.listenCss();
        this.listenJS();
    }

    private void listenJS() {
        PluginFilter pg = new PluginFilter() {
            public boolean accept(PluginContext context) {
                // Only plugins that contain one of these names trigger a JavaScript refresh.
                return context.contain("JavaScriptFileHandler")
                        || context.contain("PlateProvider")
                        || context.contain("IndependentChartProvider");
            }
        };

        PluginEventListener pel = new PluginEventListener(PluginListenerPriority.StableFactory, PluginListenerScope.ServletContextScope) {
            @Override
            public void on(PluginEvent event) {
                StableFactory.refreshJavaScriptFiles();
            }

        };

        // Fires on running-state changes of matching plugins, so the container's category lists
        // are rebuilt from its current registers.
        PluginListenerRegistration.getInstance().listenRunningChanged(pel, pg);
    }

    private void listenCss() {
        PluginFilter pg = new PluginFilter() {
            public boolean accept(PluginContext context) {
                // Plate providers pass both this filter and the JavaScript one, so one such change
                // refreshes both containers.
                return context.contain("CssFileHandler")
                        || context.contain("PlateProvider");
            }
        };

        PluginEventListener pel = new PluginEventListener(PluginListenerPriority.StableFactory, PluginListenerScope.ServletContextScope) {
            @Override
            public void on(PluginEvent event) {
                StableFactory.refreshTypeStyleFiles();
            }
        };

        PluginListenerRegistration.getInstance().listenRunningChanged(pel, pg);
    }

    /**
     * 注册标记对象
     * @param markKey 标识对应的值
     * @param object 标记对象
     */
    public static void registerMarkedObject(String markKey, Object object) {
        // A later registration under the same key replaces the earlier object.
        instance.markedMap.put(markKey, object);
    }

    public static <T> T getMarkedObject(String markKey, Class<? extends T> cls) {
        return getMarkedObject(markKey, cls, null);
    }

    /**
     * 通过标记对象得到对象
     * @param markKey 标识对应的值
     * @param cls 类名
     * @param defaultValue 默认值
     * @param <T> 类型
     * @return 标记对象
     */
    public static <T> T getMarkedObject(String markKey, Class<? extends T> cls, T defaultValue) {
        Object obj = instance.markedMap.get(markKey);
        // Returns defaultValue both when nothing is registered and when
        // StableUtils.objectInstanceOf rejects the stored object for cls, so callers cannot tell
        // these cases apart.
        return obj == null ? defaultValue
                            : (StableUtils.objectInstanceOf(obj, cls) ? (T) obj : defaultValue);
    }

    /**
     * 记录标记类
     * @param markKey 标识对应的值
     * @param markCls 标记类
     */
    public static void registerMarkedClass(String markKey, Class<?> markCls) {
        instance.markedClassMap.put(markKey, markCls);
    }

    /**
     * 通过标记获取class
     * @param markKey 标识对应的值
     * @param cls 类名
     * @param <T> 类型
     * @return 标记类
     */
    public static <T> Class<? extends T> getMarkedClass(String markKey, Class<T> cls) {
       Class markCls = instance.markedClassMap.get(markKey);

       // Gives null, not an exception, when the key is unregistered or the stored class fails
       // StableUtils.classInstanceOf against cls.
       return markCls == null ? null
                              : (StableUtils.classInstanceOf(markCls, cls) ? (Class<? extends T>) markCls
                                                                           : null);
    }

    public static <T> T getMarkedInstanceObjectFromClass(String markKey, Class<? extends T> cls) {
        return getMarkedInstanceObjectFromClass(markKey, cls, null);
    }

    /**
     * 通过标记获取class实例
     * @param markKey 标识对应的值
     * @param cls 类名
     * @param defaultValue 默认值
     * @param <T> 类型
     * @return 类实例
     */
    public static <T> T getMarkedInstanceObjectFromClass(String markKey, Class<? extends T> cls, T defaultValue) {
        Class markCls = instance.markedClassMap.get(markKey);

        if (markCls == null) {
            return defaultValue;
        }

        if (StableUtils.classInstanceOf(markCls, cls)) {
            try {
                // Needs an accessible no-argument constructor; each call builds a new object, and
                // any failure is swallowed so the default is returned.
                return (T)markCls.newInstance();
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static <T> T getStaticMarkedInstanceObjectFromClass(String markKey, Class<? extends T> cls) {
        Class markCls = instance.markedClassMap.get(markKey);

        if (markCls == null) {
            return null;
        }

        if (StableUtils.classInstanceOf(markCls, cls)) {
            try {
                // Looks for getInstance declared by markCls itself, since getDeclaredMethod does
                // not search superclasses; the class is passed as receiver, which a static method
                // ignores, and any failure yields null.
                return (T)markCls.getDeclaredMethod("getInstance").invoke(markCls);
            } catch (Exception e) {
            }
        }

        return null;
    }


    public static <T> T getMarkedInstanceObjectFromClass(String markKey, Object[] paras, Class<? extends T> cls) {
        // An empty map means every parameter type comes from the runtime class of the matching
        // argument.
        return getMarkedInstanceObjectFromClass(markKey, paras, new ConcurrentHashMap<String, Class>(), cls, null);
    }

    public static <T> T getMarkedInstanceObjectFromClass(String markKey, Object[] paras, Map<String,Class> paraMap, Class<? extends T> cls) {
        return getMarkedInstanceObjectFromClass(markKey, paras, paraMap, cls, null);
    }

    /**
     * 通过标记获取class实例
     * @param markKey 标识对应的值
     * @param paras 类入参
     * @param paraMap 按参数下标指定的参数类型
     * @param cls 类对象
     * @param <T> 类型
     * @return 类实例
     */
    @Deprecated
    public static <T> T getMarkedInstanceObjectFromClass(String markKey, Object[] paras, HashMap<String,Class> paraMap, Class<? extends T> cls) {
        // Behaves the same as the Map overload; only the declared parameter type differs.
        return getMarkedInstanceObjectFromClass(markKey, paras, paraMap, cls, null);
    }

    public static <T> T getMarkedInstanceObjectFromClass(String markKey, Object[] paras, Map<String,Class> paraMap, Class<? extends T> cls, T defaultValue) {
        Class markCls = instance.markedClassMap.get(markKey);

        if (markCls == null) {
            return defaultValue;
        }

        if (StableUtils.classInstanceOf(markCls, cls)) {
            try {
                Class[] paraClasses = new Class[paras.length];
                for (int i = 0; i < paraClasses.length; i++) {
                    // paraMap keys are argument indexes as strings, "0", "1" and so on; an entry
                    // replaces the runtime class of that argument, which matters when the
                    // constructor declares a supertype or interface.
                    Class paraClass = paraMap.get(String.valueOf(i));
                    // A null argument without a paraMap entry throws here and ends in the
                    // RuntimeException below.
                    Class paraCls = paraClass == null ? paras[i].getClass() : paraClass;
                    // Example: paras {Integer 5, "a"} with an empty map gives Integer and String;
                    // the first becomes int, so the constructor looked up is (int, String).
                    paraClasses[i] = dealWithPrimitvie(paraCls);
                }
                // getConstructor needs an exact match among public constructors; it does not look
                // for a compatible one.
                return (T)markCls.getConstructor(paraClasses).newInstance(paras);
            } catch (Exception e) {
                // Any failure here, from a missing constructor to an exception thrown while
                // constructing, becomes this exception naming markKey instead of returning the
                // default.
                throw new RuntimeException("Class not found : " + markKey);
            }
        }
        return defaultValue;
    }

    /**
     * 通过标志获取标记对象集合
     * @param markKey 标识对应的值
     * @param elementClass 类
     * @param <T> 类型
     * @return 标志对象
     */
    public static <T> T[] getMarkedObjectsFromCollection(String markKey, Class<? extends T> elementClass) {
        List markList = instance.markedLinkedListMap.get(markKey);
        // A missing key gives a zero-length array, never null; otherwise the array is sized to the
        // list and filled in registration order, and an element that is not an elementClass
        // instance raises ArrayStoreException.
        return markList == null ? (T[])Array.newInstance(elementClass, 0)
                                : (T[])markList.toArray((T[])Array.newInstance(elementClass, markList.size()));
    }

    public static void registerMarkedObjectToCollection(String markKey, Object obj) {
        List markList = instance.markedLinkedListMap.get(markKey);
        // The list is created on first use; LinkedList keeps insertion order and duplicates.
        if (markList == null) {
            markList = new LinkedList();
            instance.markedLinkedListMap.put(markKey, markList);
        }
        markList.add(obj);
    }

    public static void clearMarkedObjectCollection(String markKey) {
        // Removes the whole list; a later registration under this key starts a new one.
        instance.markedLinkedListMap.remove(markKey);
    }

    public static void registerMarkedObjectToCollection(String markKey, Object[] objs) {
        List markList = instance.markedLinkedListMap.get(markKey);
        if (markList == null) {
            markList = new LinkedList();
            instance.markedLinkedListMap.put(markKey, markList);
        }
        // A null objs array throws here, after an empty list may already have been stored for the
        // key.
        for (Object obj : objs) {
            markList.add(obj);
        }
    }

    /**
     * 通过类名注册xml描述
     * @param className 类名
     * @param obj 注册xml所需类
     */
    public static void registerXMLDescription(String className, XMLable obj) {
        // A later registration for the same class name replaces the prototype.
        instance.xmlMap.put(className, obj);
    }

    /**
     * 通过类名创建xml描述
     * @param className 类名
     * @return xml描述
     */
    public static XMLable createXmlObject(String className) {
        XMLable xmlObject = instance.xmlMap.get(className);
        if (xmlObject != null) {
            try {
                // Callers get a separate object rather than the prototype; how deep the copy goes
                // depends on the implementation's clone, and an unclonable prototype gives null.
                return (XMLable)xmlObject.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
        // An unregistered name is an error, whereas an unclonable prototype only gives null.
        throw new RuntimeException("Class not found : " + className);
    }

    /**
     * 通过分类获取Javascript文件
     * @param category 分类
     * @return javascript文件
     */
    public static String[] getJavaScriptFiles(String category) {
        return instance.javaScriptFilesContainer.getResourceByCategory(category);
    }

    public static void registerJavaScriptFiles(Object target, ResourceRegister jsFileRegister) {
        instance.javaScriptFilesContainer.register(target, jsFileRegister);
    }

    public static void removeJavaScriptRegisters(Object target) {
        instance.javaScriptFilesContainer.removeRegisters(target);
    }

    public static void refreshJavaScriptFiles() {
        // Rebuilds every category list from the current registers; the plugin listener also calls
        // this.
        instance.javaScriptFilesContainer.refresh();
    }

    public static void refreshTypeStyleFiles() {
        instance.styleFileContainer.refresh();
    }

    /**
     * 通过名称获取聚合js文件
     * @param fullName 名称
     * @return Aggregate 聚合js文件
     */
    public static Aggregate getJavaScriptAggregate(String fullName) {
        return instance.javascriptFilesAggregate.get(fullName);
    }

    public static void registerJavaScriptFiles(String fullName, String[] files, Transmitter transmitter) {
        // Only the first registration for a full name counts; later calls with other files or
        // transmitter are ignored.
        if (instance.javascriptFilesAggregate.get(fullName) == null) {
            Aggregate aggregate = new Aggregate(files, transmitter);
            instance.javascriptFilesAggregate.put(fullName, aggregate);
        }
    }

    public static String[] getStyleFiles(String category) {
        return instance.styleFileContainer.getResourceByCategory(category);
    }

    public static void registerStyleFiles(Object target, ResourceRegister styleFileRegister) {
        instance.styleFileContainer.register(target, styleFileRegister);
    }

    public static void removeStyleFilesRegisters(Object target) {
        instance.styleFileContainer.removeRegisters(target);
    }
    /**
     * 获取语言文件
     * @return 语言文件名数组
     */
    public static String[] getLocaleFiles() {
        // Returns a new array, so callers cannot change the registered set through it.
        return instance.localeFileDirSet.toArray(new String[instance.localeFileDirSet.size()]);
    }

    /**
     * 注册语言文件
     * @param localeFiles 语言文件
     */
    public static void registerLocaleFile(String[] localeFiles) {
        for (String localeFile : localeFiles) {
            instance.localeFileDirSet.add(localeFile);
        }
    }

    /**
     * 移除语言文件
     * @param localeFiles 语言文件名数组
     */
    public static void removeLocaleFile(String[] localeFiles) {
        for (String localeFile : localeFiles) {
            // Names that were never registered are ignored.
            instance.localeFileDirSet.remove(localeFile);
        }
    }

    public static Class getRegisteredClass(String markKey) {
        // Object.class is the widest bound, so the type check is as loose as it can be.
        return getMarkedClass(markKey, Object.class);
    }


    // 包装类型换成对应的基本类型，其余类型原样返回
    private static Class<?> dealWithPrimitvie(Class<?> cls) {
        try {
            // Wrapper classes such as Integer declare a public static TYPE field holding the
            // primitive class (Integer.TYPE is int.class); for other classes getField throws and
            // the catch falls through to return cls unchanged.
            return cls == null ? null : (Class<?>) (cls.getField("TYPE").get(null));
        } catch (Exception e) {
        }
        return cls;
    }


    public static void registerWeblet(String key, Class clazz) {
        instance.webletMap.put(key, clazz);
    }

    public static Weblet createWeblet(String key, String path) {
        return createWeblet(key, path, null);
    }

    public static Weblet createWeblet(String key, String path, Map parameterMap) {
        // An unregistered key, or any failure creating or configuring the weblet, returns null.
        Class webletClass = instance.webletMap.get(key);
        if (webletClass != null) {
            try {
                // Needs a no-argument constructor; the template path and parameter map are set on
                // each new instance.
                Weblet webletObject = (Weblet)webletClass.newInstance();
                webletObject.setTplPath(path);
                webletObject.setParameterMap(parameterMap);
                return webletObject;
            } catch (Exception ex) {
            }
        }
        return null;
    }

    public static ExtraClassManagerProvider getExtraClassManager() {
        // Once a provider is cached, calls return without taking the lock.
        if (instance.extraClassManagerProvider != null) {
            return instance.extraClassManagerProvider;
        }
        synchronized (StableFactory.class) {
            try {
                // Looked up by name through reflection; on any failure the field stays null and
                // the next call tries again.
                Class c = Class.forName("com.fr.plugin.ExtraClassManager");
                Method m = c.getMethod("getInstance");
                instance.extraClassManagerProvider = (ExtraClassManagerProvider) m.invoke(c);
            } catch (Exception e) {
            }
            return instance.extraClassManagerProvider;
        }
    }
}
