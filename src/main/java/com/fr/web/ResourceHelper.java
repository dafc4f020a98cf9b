/*
 * Serves the script and style bundles the web pages ask for: it joins registered resource files
 * into one text, caches it and writes it to the response with the server charset.
 * dealWithEmbResource is the entry point; it picks a branch by the "resource" parameter and hands
 * off to builders that share DEFAULT_CACHE_MAP and take the class lock only on a cache miss.
 * Localized text is read from the registered locale bundles into a JSON object and rendered into a
 * script template. A listener registered at class load clears the default cache and bumps the js
 * or css version stamp when registered resources change, so the next request rebuilds the text.
 */
package com.fr.web;

import com.fr.base.ConfigManagerFactory;
import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.bridge.Aggregate;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.Transmitter;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.bridge.container.ResourceType;
import com.fr.stable.bridge.event.StableCustomerRegister;
import com.fr.stable.bridge.event.StableFactoryCustomer;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceHelper {
    /**
     * Joined text of the third-party libraries, built once in initDefaultJs. Only clearAllJsCache
     * resets it; the resource listener does not.
     */
    private static String UN_NECESSARY_JS = null;

    // fr基本的一些js
    private static String NO_REPLACE_JS = null;

    /**
     * Seeded with the class-load time. It is volatile so that a bump made by the listener is seen
     * by readers without a lock.
     */
    private static volatile long jsVersion = System.currentTimeMillis();

    /**
     * Starts equal to jsVersion; after that only style updates move it.
     */
    private static volatile long cssVersion = jsVersion;

    /**
     * Localized script per locale, used by fetchI18NJs. clearDefaultJsCache leaves it alone, so
     * only clearLocaleJsCache or clearAllJsCache empties it.
     */
    private static Map<Locale, String> LOCALE_MAP = new ConcurrentHashMap<Locale, String>();

    /**
     * Keys are the bare file name for most bundles; "fr.base.js" and the default bundle also carry
     * the locale and the rendered server variables.
     */
    private static final Map<FileCacheKey, String> DEFAULT_CACHE_MAP = new ConcurrentHashMap<FileCacheKey, String>();

    /**
     * The server variables "fr.base.js" and "finereport.js" start with, rendered for each request.
     */
    private static final String FR_BASE_VARS = "if (window.FR == null) {window.FR = {};}" +
            "FR.servletURL = '${servletURL}';" +
            "FR.serverURL = '${serverURL}';" +
            "FR.server = '${serverURL}${contextPath}';" +
            "FR.PROJECTNAME = '${lic_PROJECTNAME}';" +
            "FR.shouldSendHeartBeat = ${session_heart_beat};";

    private  static final StableFactoryCustomer STABLE_FACTORY_CUSTOMER = new StableFactoryCustomer() {
        @Override
        public void resourceUpdated(ResourceType resourceType) {
            // Every update it is registered for clears all cached bundles, but only the matching
            // stamp moves. For example, a style update also drops cached script text, yet changes
            // cssVersion alone.
            clearDefaultJsCache();
            if(ResourceType.StyleTypeFile.equals(resourceType)) {
                cssVersion = System.currentTimeMillis();
            } else if(ResourceType.JavaScriptFile.equals(resourceType)){
                jsVersion = System.currentTimeMillis();
            }
        }
    };

    static {
        // Subscribes to style and script file changes only.
        StableCustomerRegister.getInstance().add(STABLE_FACTORY_CUSTOMER, new ResourceType[]{ResourceType.StyleTypeFile, ResourceType.JavaScriptFile});

        // Registers the library group under "fr.third.js". These are the same paths that
        // initDefaultJs joins inline for the default bundle.
        StableFactory.registerJavaScriptFiles(ResourceHelper.class, new ResourceRegister("fr.third.js") {
            public String[] filePaths() {
                return new String[]{
                        "/com/fr/web/underscore.js",
                        "/com/fr/web/jquery.js",
                };
            }
        });

        StableFactory.registerJavaScriptFiles(ResourceHelper.class, new ResourceRegister("jq.plugin.js") {
            public String[] filePaths() {
                return new String[]{
                        "/com/fr/web/jquery-migrate.js",
                        "/com/fr/web/core/js/third/jquery.hotkeys.js",
                        "/com/fr/web/core/js/third/jquery.draggable.js",
                        "/com/fr/web/core/js/third/jquery.droppable.js",
                        "/com/fr/web/core/js/third/jquery.resizable.js",
                        "/com/fr/web/core/js/third/jquery.sortable.js",
                };
            }
        });
    }


    /**
     * 清理js缓存.
     *
     */
    public static void clearAllJsCache() {
        // Also forces the library text to be re-read, which the resource listener never does.
        UN_NECESSARY_JS = null;
        clearDefaultJsCache();
        clearLocaleJsCache();
    }

    /**
     * js版本
     * @return   返回js版本号
     */
    public static long getJsVersion() {
        return jsVersion;
    }

    /**
     * css版本
     * @return  返回css版本号
     */
    public static long getCssVersion() {
        return cssVersion;
    }

    /**
     * 清理本地语言转换的js缓存.
     *
     */
    public static void clearLocaleJsCache() {
        LOCALE_MAP.clear();
    }


    /**
     * 清理默认js缓存.
     *
     */
    public static void clearDefaultJsCache() {
        DEFAULT_CACHE_MAP.clear();
        NO_REPLACE_JS = null;
    }

    /**
     * 返回本地化js.
     * @param  locale 本地化
     * @return 返回本地化的js初始化字符串
     * @throws Exception  语言转换时的异常
     */
    public static String fetchI18NJs(Locale locale) throws Exception {
        // Built on the first request for a locale and reused after that.
        if (!LOCALE_MAP.containsKey(locale)) {
            LOCALE_MAP.put(locale, createI18NJs(locale));
        }

        return LOCALE_MAP.get(locale);
    }


    /**
     * 处理配置的js和css文件.例如fr.base.js,chart.css.
     * 根据请求的不同,返回(写出到客户端)不同的内容.
     * @param  req HTTP请求
     * @param  res HTTP响应
     * @throws Exception 各种异常
     */
    public static void dealWithEmbResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Name of the bundle to serve, e.g. "chart.css".
        String s = WebUtils.getHTTPRequestParameter(req, "resource");
        // When set, the name is looked up as a registered aggregate instead of going through the
        // name-based branches below.
        boolean isPre = WebUtils.getHTTPRequestBoolParameter(req, "__pre__");
        // Set from the name before branching; writeJS replaces it with its own script content
        // type.
        WebUtils.setResourceContentType(s, res);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        if (isPre) {
            Aggregate aggregate = StableFactory.getJavaScriptAggregate(s);
            Transmitter transmitter = aggregate.getTransmitter();
            // An aggregate with a transmitter produces its own text from the request; otherwise
            // its files are joined with newlines.
            if (transmitter != null) {
                s = transmitter.transmit(req, res, aggregate.getFiles());
            } else {
                s = contactArrayString(aggregate.getFiles());
            }
            writeJS(res, s);
        } else {
            // 有一个默认的fr.js
            if (ComparatorUtils.equals("finereport.js", s)) {
                // Built for the request's locale, so each locale gets its own cache entry.
                writeJS(res, createDefaultJs(WebUtils.getLocale(req)));
            } else if (ComparatorUtils.equals("toolbar.css", s)) {
                String content = createToolbarCss(req);
                // An empty body is written when the icon manager returns nothing.
                if (content == null) {
                    content = "";
                }
                writeCss(writer, content);
            } else if (ComparatorUtils.equals("i18n.js", s)) {
                writeJS(res, createI18NJs(WebUtils.getLocale(req)));
            } else if (ComparatorUtils.equals("finereport.chart.js", s)) {
                // When Browser reports that canvas should be loaded, the "chart_ie" group is
                // served in place of the regular chart bundle.
                if (Browser.resolve(req).shouldLoadCanvas()) {
                    writeJS(res, createJavaScriptWithCache("chart_ie"));
                } else {
                    writeJS(res, createJavaScriptWithCache("finereport.chart.js"));
                }
            } else if (s.toLowerCase().endsWith(".js")) {
                writeJS(res, createJavaScriptWithCache(s, WebUtils.getLocale(req)));
            } else if (s.toLowerCase().endsWith(".css")) {
                writeCss(writer, createStyleWithCache(s));
            }
        }

        // Closes the writer opened above, which is the one the style branches write to.
        writer.flush();
        writer.close();
    }

    /**
     * Rebuilds and stores the bundle unconditionally, overwriting any cached value. The cache key
     * is the file name; for "fr.base.js" it also carries the locale and the rendered server
     * variables, as these are part of its text.
     */
    public static String forceInitJSCache(String jsFile, Locale locale) throws Exception {

        // Non-base bundles are keyed by file name alone, the same key createJavaScriptWithCache
        // looks up.
        FileCacheKey cacheKey = new FileCacheKey(jsFile);
        String [] jsFiles = StableFactory.getJavaScriptFiles(jsFile);
        String content = contactArrayString(jsFiles);
        if (ComparatorUtils.equals(jsFile,"fr.base.js")){
            Calculator calculator = Calculator.createCalculator();
            String parseString = TemplateUtils.render(FR_BASE_VARS, calculator);
            // Order: rendered server variables, then localized text, then the registered files.
            content = parseString + ResourceHelper.createI18NJs(locale) + content;
            cacheKey = new FileCacheKey(jsFile, locale, parseString);
        }
        DEFAULT_CACHE_MAP.put(cacheKey, content);
        return content;
    }

    public static String forceInitStyleCache(String styleFile) {
        // The style counterpart has no locale or variables, so the file name alone is the key.
        FileCacheKey cacheKey = new FileCacheKey(styleFile);
        String content = contactArrayString(StableFactory.getStyleFiles(styleFile));
        DEFAULT_CACHE_MAP.put(cacheKey, content);
        return content;
    }

    private static String createJavaScriptWithCache(String filename) throws Exception {
        // Callers without a locale use the JVM default; the locale only changes the result for
        // "fr.base.js".
        return createJavaScriptWithCache(filename, Locale.getDefault());
    }
    private static String createJavaScriptWithCache(String filename, Locale locale) throws Exception {
        FileCacheKey key = new FileCacheKey(filename);
        if (ComparatorUtils.equals(filename, "fr.base.js")) {
            // The same key forceInitJSCache stores "fr.base.js" under.
            key = new FileCacheKey(filename, locale, TemplateUtils.render(FR_BASE_VARS, Calculator.createCalculator()));
        }
        // A lock-free read first. On a miss it re-checks under the class lock so that one thread
        // builds the entry while the others wait and then read it.
        String content = DEFAULT_CACHE_MAP.get(key);
        if (content == null) {
            synchronized (ResourceHelper.class) {
                content = DEFAULT_CACHE_MAP.get(key);
                if (content == null) {
                    content = forceInitJSCache(filename, locale);
                }
            }
        }
        return content;
    }

    private static String createStyleWithCache(String filename) {
        FileCacheKey key = new FileCacheKey(filename);
        // Same double-checked pattern as the script cache, keyed by file name.
        String content = DEFAULT_CACHE_MAP.get(key);
        if (content == null) {
            synchronized (ResourceHelper.class) {
                content = DEFAULT_CACHE_MAP.get(key);
                if (content == null) {
                    content = forceInitStyleCache(filename);
                }
            }
        }
        return content;
    }

    /**
     * 写出js.
     * @param res HTTP响应
     * @param content 脚本文件
     * @throws IOException IO异常
     */
    public static void writeJS(HttpServletResponse res, String content) throws IOException {
        // The charset comes from the server configuration, so the header matches how the writer
        // encodes.
        String charset = ConfigManagerFactory.getProviderInstance().getServerCharset();
        res.setContentType("text/javascript;charset=" + charset);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(content);
        writer.flush();
        writer.close();
    }

    /**
     * 返回js的输出流.
     * <pre>
     *     可以通过此方法创建writer,然后通过templateUtils的dealWithTemplate方法直接输出到js输出流中.
     * </pre>
     * @param res HTTP响应
     * @return 返回输出流
     * @throws IOException IO异常
     */
    public static PrintWriter createJSWriter(HttpServletResponse res) throws IOException {
        String charset = ConfigManagerFactory.getProviderInstance().getServerCharset();
        res.setContentType("text/javascript;charset=" + charset);
        return WebUtils.createPrintWriter(res);
    }

    private static void writeCss(PrintWriter writer, String content) throws IOException {
        // Style text goes through template processing while it is written, so placeholders in it
        // are substituted; script text is written as is.
        TemplateUtils.dealWithTemplate(new StringReader(content), writer);
    }

    // 生成本地化js
    private static String createI18NJs(Locale locale) throws Exception {
        // An empty string comes back when the template fails to render.
        return ensureI18n(locale).toString();
    }

    /**
     * 确保新的I18N文件更新完整
     *
     * @param locale 本地化
     * @return 返回I18N_Props的字符串
     */
    private static StringBuffer ensureI18n(Locale locale) {
        // Stays empty when the template render below fails, so the caller gets "".
        StringBuffer i18n_props = new StringBuffer();
        JSONObject i18nJson = JSONObject.create();
        String baseName;
        ResourceBundle bundle;
        String[] localeFiles = StableFactory.getLocaleFiles();
        for (int i = 0; i < localeFiles.length; i++) {
            baseName = localeFiles[i];
            bundle = null;
            try {
                // Falls back to US English for this base name. If that also fails, the bundle
                // stays null and mixLocaleData skips it.
                bundle = IOUtils.getBundle(baseName, locale, InterProviderFactory.getProvider().getClass());
            } catch (Exception e) {
                try {
                    bundle = IOUtils.getBundle(baseName, Locale.US, InterProviderFactory.getProvider().getClass());
                    FRLoggerFactory.getLogger().error("No suitable international properties file, use EN_US to replace!");
                } catch (Exception e2) {
                    FRLoggerFactory.getLogger().error("No suitable international properties file");
                }
            }
            // Later locale files overwrite earlier ones on the same key.
            mixLocaleData(bundle, i18nJson, locale);
        }
        // The custom bundle is merged last, so its keys win over every built-in file.
        mixLocaleData(InterProviderFactory.getProvider().getCustomResourceBundle(locale), i18nJson, locale);

        Map<String, Object> template = new HashMap<String, Object>();
        template.put("i18n_props", i18nJson);
        try {
            // The JSON object is inserted into the script template as "i18n_props".
            i18n_props = new StringBuffer().append(TemplateUtils.renderTemplate("/com/fr/web/core/js/i18n4properties.js", template));
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return i18n_props;
    }

    private static void mixLocaleData(ResourceBundle bundle, JSONObject json, Locale locale) {
        if (bundle == null) {
            return;
        }
        Enumeration<String> keys = bundle.getKeys();
        String key, value;
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            // The interceptor's text is preferred; the bundle's own value is used only when it
            // returns null.
            value = InterProviderFactory.getInterInterceptor().getLocText(locale, key);
            if (value == null) {
                value = bundle.getString(key);
            }
            try {
                json.put(key, value);
            } catch (JSONException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static String createDefaultJs(Locale locale) throws Exception {
        Calculator calculator = Calculator.createCalculator();
        String parseString = TemplateUtils.render(FR_BASE_VARS, calculator);
        // Because the key holds the rendered variables, a change in those values creates a new
        // entry instead of serving stale text.
        FileCacheKey key = new FileCacheKey("finereport.js", locale, parseString);
        String result = DEFAULT_CACHE_MAP.get(key);
        // Lock-free fast path; initDefaultJs re-checks the cache under the lock.
        if(result == null) {
            result = initDefaultJs(locale, key);
        }
        return result;
    }

    private static String initDefaultJs(Locale locale, FileCacheKey key) throws Exception {
        String result;
        synchronized (ResourceHelper.class) {
            // Another thread may have built the entry while this one waited for the lock.
            result = DEFAULT_CACHE_MAP.get(key);
            if(result != null) {
                return result;
            }
            String unNecessary = UN_NECESSARY_JS;
            if (unNecessary == null) {
                String[] js = new String[]{
                        "/com/fr/web/underscore.js",
                        "/com/fr/web/jquery.js",
                        "/com/fr/web/jquery-migrate.js",
                        "/com/fr/web/core/js/third/jquery.hotkeys.js",
                        "/com/fr/web/core/js/third/jquery.draggable.js",
                        "/com/fr/web/core/js/third/jquery.droppable.js",
                        "/com/fr/web/core/js/third/jquery.resizable.js",
                        "/com/fr/web/core/js/third/jquery.sortable.js",
                };
                StringBuffer buffer = new StringBuffer();
                // The trailing newline keeps the last library's final line apart from the
                // localized script that follows.
                buffer.append(contactArrayString(js)).append("\n");
                unNecessary = buffer.toString();
                UN_NECESSARY_JS = unNecessary;
            }

            String noReplace = NO_REPLACE_JS;
            // Read once and kept until clearDefaultJsCache resets it.
            if (noReplace == null) {
                String[] noReplaceFils = StableFactory.getJavaScriptFiles("finereport.js");
                noReplace = contactArrayString(noReplaceFils);
                NO_REPLACE_JS = noReplace;
            }
            Calculator calculator = Calculator.createCalculator();
            String parseString = TemplateUtils.render(FR_BASE_VARS, calculator);
            // Order: server variables, libraries, localized text, then the registered default
            // files.
            result = new StringBuffer().append(parseString)
                    .append(unNecessary)
                    .append(createI18NJs(locale))
                    .append(noReplace)
                    .toString();
            DEFAULT_CACHE_MAP.put(key, result);
            return result;
        }
    }

    /**
     * 生成默认css字串.
     * @return 默认css
     * @throws Exception 异常
     */
    public static String createDefaultCss() throws Exception {
        // Served from the shared style cache under that name.
        return createStyleWithCache("finereport.css");
    }

    private static String createToolbarCss(HttpServletRequest req) {
        String servletURL = WebUtils.createServletURL(req);
        // The icon stylesheet is built against this request's servlet URL and browser.
        return IconManager.getIconManager().getCssFile(servletURL, Browser.resolve(req));
    }

    private static String contactArrayString(String[] paths) {
        // File contents are joined with a single newline between them.
        return IOUtils.concatFiles(paths, '\n');
    }
}
