/*
 * Static facade that fetches the InterProviderImpl singleton on every call and passes each
 * argument through unchanged. Locale registration, locale file loading, plugin language loading
 * and localized text lookup all share that one instance, so anything loaded through one method is
 * visible to the others.
 */
package com.fr.general;

import com.fr.stable.fun.LocaleFinder;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class Inter {
    /**
     * Returns the concrete provider type, so callers can reach its methods that have no static
     * counterpart here.
     */
    public static InterProviderImpl getInstance() {
        return InterProviderImpl.getInstance();
    }

    public static Map<Locale, String> getSupportLocaleMap() {
        return InterProviderImpl.getInstance().getSupportLocaleMap();
    }

    public static Map<Locale, LocalePackage> getPredefinedPackageMap() {
        return InterProviderImpl.getInstance().getPredefinedPackageMap();
    }

    public static ResourceBundle getCustomResourceBundle(Locale locale) {
        return InterProviderImpl.getInstance().getCustomResourceBundle(locale);
    }

    public static void loadLocaleFile(Locale l, String prefix) {
        InterProviderImpl.getInstance().loadLocaleFile(l, prefix);
    }

    public static void loadLocaleFileInProject(Locale locale) {
        InterProviderImpl.getInstance().loadLocaleFileInProject(locale);
    }
    
    public static void loadLanguageFromPlugin(LocaleFinder finder) {
        InterProviderImpl.getInstance().loadLanguageFromPlugin(finder);
    }

    public static void loadLanguageFromPlugin(Locale locale, LocaleFinder finder) {
        InterProviderImpl.getInstance().loadLanguageFromPlugin(locale, finder);
    }

    /**
     * A call with one key binds to this overload, not to the varargs form below, under Java's
     * overload resolution rules.
     */
    public static String getLocText(String key) {
        return InterProviderImpl.getInstance().getLocText(key);
    }

    /**
     * The parameters are passed to the provider unchanged, and an empty varargs call passes an
     * empty array.
     */
    public static String getLocText(String key, String... parameters) {
        return InterProviderImpl.getInstance().getLocText(key, parameters);
    }

    public static String getLocText(String[] array) {
        return InterProviderImpl.getInstance().getLocText(array);
    }

    /**
     * Keys and parameters go to the provider as two separate arrays with no length check here.
     */
    public static String getLocText(String[] array, String[] parameters) {
        return InterProviderImpl.getInstance().getLocText(array, parameters);
    }

    public static String getLocText(String key, Locale l) {
        return InterProviderImpl.getInstance().getLocText(key, l);
    }

    public static String getLocText(String key, Locale l, Locale nl) {
        return InterProviderImpl.getInstance().getLocText(key, l, nl);
    }
}
