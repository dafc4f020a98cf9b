/*
 * Central lookup for the application's localized strings; the single instance registers itself
 * with InterProviderFactory when it is built. Each locale has two sources. customMap holds a
 * properties bundle read from the environment's "locale" folder, or null if that read failed.
 * predefinedPackageMap holds LocalePackage objects fed by built-in, module and plugin bundle
 * paths. getLocText(key, locale, user) normalizes the locale and lazily loads both sources. It
 * then tries InterInterceptorImpl first, the environment bundle second and the LocalePackage
 * third, and returns the key itself when none of them applies. Static listeners empty customMap
 * when the servlet stops and reload the current locale's environment bundle when the environment
 * changes.
 */
package com.fr.general;

import com.fr.locale.InterProvider;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

/**
 * 实现国际化相关内容
 */
final class InterProviderImpl implements InterProvider{
    
    /**
     * Built during class initialization; the constructor registers it and loads bundles for the
     * current locale.
     */
    private static InterProviderImpl instance = new InterProviderImpl();

    static {
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            /**
             * 监听器触发的动作
             */
            public void onServletStop() {
                // Emptying customMap makes every locale read its environment file again on its
                // next lookup.
                InterProviderImpl.getInstance().customMap.clear();
            }
        });
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                // Environment bundles that are already loaded are kept; only a locale missing from
                // customMap is read, through loadLanguageFromEnv's presence check.
                InterProviderImpl.getInstance().loadLanguageFromEnv();
            }
        });
        
    }

    static InterProviderImpl getInstance(){
        return instance;
    }

    //用于装载自定义环境下的国际化信息背景.到时候如果环境修改怎会重新取一下
    private Map<Locale, ResourceBundle> customMap;

    //环境
    private Map<Locale, LocalePackage> predefinedPackageMap;
    /**
     * Locales offered for translation, each with the key of its display name; LinkedHashMap keeps
     * the order in which they are put below.
     */
    private Map<Locale, String> supportLocaleMap;

    private InterProviderImpl(){
        // Both maps are wrapped as synchronized maps because lookups and loads can run on
        // different threads.
        this.predefinedPackageMap = Collections.synchronizedMap(new HashMap<Locale, LocalePackage>());
        this.customMap = Collections.synchronizedMap(new HashMap<Locale, ResourceBundle>());
        //可以翻译的语种映射
        this.supportLocaleMap = new LinkedHashMap<Locale, String>();
        InterProviderFactory.registerProvider(this);
        this.supportLocaleMap.put(Locale.SIMPLIFIED_CHINESE, "Simplified_Chinese_Language");
        this.supportLocaleMap.put(Locale.US, "English_Language");
        this.supportLocaleMap.put(Locale.JAPAN, "Japanese_Language");
        this.supportLocaleMap.put(Locale.TRADITIONAL_CHINESE, "Traditional_Chinese_Language");
        this.supportLocaleMap.put(Locale.KOREA, "Korea_Language");
        // GeneralContext.PORTUGAL is used as the Locale for the Portugal_Language entry.
        this.supportLocaleMap.put(GeneralContext.PORTUGAL, "Portugal_Language");
        // 先加载工程内置的环境语言
        loadLocaleFileInProject();
        // 再从环境中加载语言包
        loadLanguageFromEnv();
    }

    /**
     * Read-only view; callers cannot add locales through it.
     */
    public Map<Locale, String> getSupportLocaleMap(){
        return Collections.unmodifiableMap(this.supportLocaleMap);
    }
    
    Map<Locale, LocalePackage> getPredefinedPackageMap(){
        return Collections.unmodifiableMap(predefinedPackageMap);
    }

    /**
     * Loads the locale's environment file on first request. If that locale's entry is null, falls
     * back to the US entry, which is itself null if the US file was never loaded or failed to
     * read.
     */
    public ResourceBundle getCustomResourceBundle(Locale locale) {
        if (!this.customMap.containsKey(locale)) {
            // 先加载
            this.loadLanguageFromEnv(locale);
        }
        ResourceBundle bundle = this.customMap.get(locale);
        return bundle == null ? this.customMap.get(Locale.US) : bundle;
    }

    /**
     * Synchronized so that two callers cannot each create a LocalePackage for the same locale and
     * lose one set of bundles.
     */
    public synchronized void loadLocaleFile(Locale locale, String path) {
        LocalePackage lp = predefinedPackageMap.get(locale);
        if (lp == null){
            lp = new LocalePackage();
            this.predefinedPackageMap.put(locale, lp);
        }
        lp.addResourceBundle(locale, path);
    }

    /**
     * 加载在工程内置的语言环境语言包即fr_zh_CN.properties等
     */
    private void loadLocaleFileInProject() {
        String file = "com/fr/report/locale/report";
        // At construction only the current locale gets this built-in path; other locales are
        // filled on their first lookup through loadLocaleFileInProject(Locale).
        loadLocaleFile(GeneralContext.getLocale(), file);
    }

    /**
     * 加载在工程内置的语言环境语言包即fr_zh_CN.properties等
     */
    public void loadLocaleFileInProject(Locale locale) {
        // Every locale file path listed by StableFactory is added to this locale's package.
        String[] files = StableFactory.getLocaleFiles();
         for (String file : files){
            loadLocaleFile(locale, file);
        }
    }

    /**
     * 从环境中加载语言包
     */
    private void loadLanguageFromEnv() {
        loadLanguageFromEnv(GeneralContext.getLocale());
    }
    
    private void loadLanguageFromEnv(Locale locale){
        // A stored null for a failed read still counts as loaded, so a missing file is tried once
        // per locale until customMap is cleared.
        if (this.customMap.containsKey(locale)) {
            return;
        }
        EnvProvider envProvider = GeneralContext.getEnvProvider();
        if (envProvider == null) {
            return;
        }
        try {
            // The file name comes from Locale.toString, so for example Locale.US reads
            // "fr_en_US.properties".
            InputStream stream = envProvider.readBean("fr_" + locale.toString() + ".properties", "locale");
            PropertyResourceBundle bundle = new PropertyResourceBundle(stream);
            this.customMap.put(locale, bundle);
        } catch (Exception e) {
            // On any exception the locale is recorded with a null bundle, which later lookups
            // skip.
            this.customMap.put(locale, null);
        }
    }
    
    public void loadLanguageFromPlugin(String file) {
        loadLanguageFromPlugin(GeneralContext.getLocale(), file);
    }
    
    /**
     * Same create-on-demand step as loadLocaleFile: the locale's LocalePackage is created if
     * absent, then the plugin's bundle path is added to it.
     */
    public synchronized void loadLanguageFromPlugin(Locale locale, String file){
        LocalePackage lp = predefinedPackageMap.get(locale);
        if (lp == null){
            lp = new LocalePackage();
            this.predefinedPackageMap.put(locale, lp);
        }
        lp.addResourceBundle(locale, file);
    }

    @Deprecated
    public void loadLanguageFromPlugin(LocaleFinder finder) {
        loadLanguageFromPlugin(GeneralContext.getLocale(), finder);
    }
    
    @Deprecated
    public synchronized void loadLanguageFromPlugin(Locale locale, LocaleFinder finder){
        LocalePackage lp = predefinedPackageMap.get(locale);
        if (lp == null){
            lp = new LocalePackage();
            predefinedPackageMap.put(locale, lp);
        }
        // The path returned by the finder is loaded the same way as a plain file path.
        lp.addResourceBundle(locale, finder.find());
    }

    public String getLocText(String key) {
        return getLocText(key, GeneralContext.getLocale());
    }
    
    /**
     * Fills placeholders {R1}, {R2} and so on in order; for example, "Row {R1} of {R2}" with
     * values "3","9" gives "Row 3 of 9". Only the first occurrence of each placeholder is
     * replaced, and quoteReplacement keeps any "$" or "\" in a value literal.
     */
    public String getLocText(String key, String... values) {
        String locText = getLocText(key);
        int length = values.length;
        for (int i = 1; i < length + 1; i++){
            String value = values[i - 1];
            locText = locText.replaceFirst("\\{R" +  i + "\\}", Matcher.quoteReplacement(value));
        }
        return locText;
    }

    /**
     * 根据properties里的Locale.key,value 和Locale环境来的到相应语言的字符串。
     *
     * @param keys 代表properties的key的
     * @return 根据环境取出的值.
     */
    public String getLocText(String[] keys) {
        return getLocText(keys, null);
    }

    /**
     * 根据提供keys,和additonalInfo,当Locale是us环境时，在加上空格后再return给调用者。
     * @param keys 当前需要的key
     * @param additonalInfo 当locale=us时，考虑以空格为Chinglish风格
     * @return 拼接后的字符串
     */
    public String getLocText(String[] keys, String[] additonalInfo){
        // The separator is a space only when the current locale is US; otherwise the parts are
        // joined directly. additonalInfo[i] follows the text of keys[i]. For example, with keys
        // translating to "Add","Row" and additonalInfo {"1"}, US gives "Add 1 Row".
        String text = "";
        String additonalText = ComparatorUtils.equals(Locale.US, GeneralContext.getLocale()) ? " " : "";
        for(int i = 0, len = keys.length; i < len; i++){
            text = text + (i == 0? "" : additonalText) + getLocText(keys[i]);
            if (additonalInfo != null && additonalInfo.length > i) {
                text += additonalText + additonalInfo[i];
            }
        }
        return text;
    }

    public String getLocText(String key, Locale locale) {
        // The current environment locale stands in when the caller passes no locale.
        return getLocText(key, locale, GeneralContext.getLocale());
    }

    /**
     * 根据properties里的key和Locale环境来的到相应语言的字符串。
     *
     * @param key 代表properties的key的
     * @param locale 用户语言环境即中文，英文等环境.会有指定语言，或者语言不支持
     * @return 根据环境取出的值.
     */
    public String getLocText(String key, Locale locale, Locale user) {
        //如果参数为空，则取用当前用户环境
        if (locale == null) {
            locale = user;
        }
        //如果找不到则对locale进行处理
        if (StringUtils.isEmpty(locale.getCountry())) {
            // A locale without a country is mapped by language: "zh" becomes SIMPLIFIED_CHINESE,
            // "ja" becomes JAPAN, and any other language becomes US, so new Locale("ko") is looked
            // up as Locale.US.
            String language = locale.getLanguage();
            if ("zh".equals(language)) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if ("ja".equals(language)) {
                locale = Locale.JAPAN;
            } else {
                locale = Locale.US;
            }
        }

        // Both sources are loaded on demand before the lookup, so a locale requested for the first
        // time gets its environment file and project files.
        if(!this.customMap.containsKey(locale)){
            this.loadLanguageFromEnv(locale);
        }
        // The project files are added once per locale, the first time that locale has no package.
        if(!this.predefinedPackageMap.containsKey(locale)){
            this.loadLocaleFileInProject(locale);
        }
        
        // 国际化插件优先
        String loc = InterInterceptorImpl.getInstance().getLocText(locale, key);
		// Plugin translations win over both the environment bundle and the built-in packages.
		if(loc != null){
			return loc;
		}

        ResourceBundle bundle = this.customMap.get(locale);
        // The environment bundle overrides built-in text only for the keys it defines.
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }

        // 2：判断是否支持此种语言。
        LocalePackage lp = this.predefinedPackageMap.get(locale);
        if (lp != null) {
            // LocalePackage itself returns the key when no bundle has a non-empty value, so
            // finding a package ends the search.
            return lp.getLocText(key);
        }
        return key;
    }

}
