package com.fr.locale;

import java.util.Locale;

/**
 * 多语言拦截器
 */
public interface InterInterceptor {
	/**
	 * 获取多语言的内容
	 */
	String getLocText(Locale locale, String key);
}
