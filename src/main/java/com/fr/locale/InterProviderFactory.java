/*
 * Holds the process-wide localization provider and interceptor in static fields. They start from
 * InterProvider.DEFAULT and an interceptor that returns null for every lookup.
 */
package com.fr.locale;

import java.util.Locale;

/**
 * 用于国际化的提供者
 */
public class InterProviderFactory {
	private static InterProvider provider = InterProvider.DEFAULT;
	private static InterInterceptor interInterceptor = new InterInterceptor() {
		@Override
		public String getLocText(Locale locale, String key) {
			return null;
		}
	};
	
	public static InterProvider getProvider() {
		return provider;
	}

	public static void registerProvider(InterProvider newProvider){
		// Null is ignored, so the current provider stays in place and getProvider() never returns
		// null.
		if(newProvider != null) {
			provider = newProvider;
		}
	}

	public static InterInterceptor getInterInterceptor() {
		return interInterceptor;
	}

	public static void registerInterceptor(InterInterceptor newInterInterceptor) {
		if(newInterInterceptor != null) {
			interInterceptor = newInterInterceptor;
		}
	}
}
