/*
 * Declares the localization lookup used across the program: supported locales and custom resource
 * bundles. It also covers loading locale files from a path, the project or plugins, and text
 * lookups by key, key list, arguments or locale. DEFAULT is a no-op fallback that loads nothing
 * and returns keys as given.
 */
package com.fr.locale;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

 /**
  * 国际化显示需要的接口
  */
public interface InterProvider { 
	 
	/**
	 * Each lookup here returns the key itself and ignores arguments and locales, so callers with
	 * no registered provider see raw keys such as "LIC-Support_Privilege".
	 */
	public final static InterProvider DEFAULT = new InterProvider(){

		@Override
		public Map<Locale, String> getSupportLocaleMap() {
			// A new empty map on each call, so no locale is reported as supported.
			return new HashMap<Locale, String>();
		}

		@Override
		public ResourceBundle getCustomResourceBundle(Locale locale) {
			// Bundle that maps every key to itself and lists no keys, so getString(key) returns
			// the key rather than throwing MissingResourceException.
			return new ResourceBundle(){
				@Override
				protected Object handleGetObject(String key) {
					return key;
				}

				@Override
				public Enumeration<String> getKeys() {
					return new Enumeration<String>() {
						@Override
						public boolean hasMoreElements() {
							return false;
						}
						@Override
						public String nextElement() {
							return null;
						}
					};
				}
			};
		}

		@Override
		public void loadLocaleFile(Locale locale, String basePath) {
		}

		@Override
		public void loadLocaleFileInProject(Locale locale) {
		}

		@Override
		public String getLocText(String key) {
			return key;
		}

		@Override
		public String getLocText(String key, String... arguments) {
			return key;
		}

		@Override
		public String getLocText(String[] keyArray) {
			// Array lookups return the array's text form, so {"a","b"} gives "[a, b]", and
			// defaultText is ignored.
			return Arrays.toString(keyArray);
		}

		@Override
		public String getLocText(String[] keyArray, String[] defaultText) {
			return Arrays.toString(keyArray);
		}

		@Override
		public String getLocText(String key, Locale currentLocale) {
			return key;
		}

		@Override
		public String getLocText(String key, Locale currentLocale, Locale defaultLocale) {
			return key;
		}

		@Override
		public void loadLanguageFromPlugin(String basePath) {
		}

		@Override
		public void loadLanguageFromPlugin(Locale locale, String basePath) {
		}
	};

	public Map<Locale,String> getSupportLocaleMap();

	/**
	 * 定制的资源包
	 */
	public ResourceBundle getCustomResourceBundle(Locale locale);
	
	 /**加载指定地区的语言文件**/
	public void loadLocaleFile(Locale locale, String basePath);
	
	public void loadLocaleFileInProject(Locale locale);
	
	/**
	 * 返回定义的国际化字符串，如果没定义，则把这个字符串原样返回
	 */
	public String getLocText(String key);
	
	public String getLocText(String key, String... arguments);
	
	public String getLocText(String[] keyArray);
	
	public String getLocText(String[] keyArray, String[] defaultText);
	
	public String getLocText(String key, Locale currentLocale);
	
	public String getLocText(String key, Locale currentLocale, Locale defaultLocale);

	/**
	 * 从插件加载国际化文件
	 */
	public void loadLanguageFromPlugin(String basePath);
	/**
	 * 从插件加载指定地区的国际化文件
	 */
	public void loadLanguageFromPlugin(Locale locale, String basePath);
}
