/*
 * Keeps a process-wide registry from service name to PluginServiceCreator, held in one static
 * instance's map. Every public method is synchronized on the class, so registration, lookup and
 * stop-and-remove never interleave. Stopping asks the creator to destroy its service first and
 * only then drops the entry.
 */
package com.fr.plugin.dependence;

import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PluginServiceManager {
	
	
	private static PluginServiceManager serviceManager = new PluginServiceManager();
	/**
	 * This is a plain HashMap, so thread safety comes from the class-level synchronized methods,
	 * not from the map.
	 */
	private Map<String, PluginServiceCreator> serviceMap = new HashMap<String, PluginServiceCreator>();
	
	public static synchronized void addService(String serviceName, PluginServiceCreator serviceCreator) {
		// Blank names and null creators are ignored silently, and a repeated name replaces the
		// earlier creator.
		if (StringUtils.isBlank(serviceName) || serviceCreator == null) {
			return;
		}
		serviceManager.serviceMap.put(serviceName, serviceCreator);
	}
	
	public static synchronized PluginServiceCreator getService(String serviceName) {
		if (StringUtils.isBlank(serviceName)) {
			return null;
		}
		return serviceManager.serviceMap.get(serviceName);
	}
	
	private static synchronized void removeService(String serviceName) {
		if (StringUtils.isBlank(serviceName)) {
			return;
		}
		serviceManager.serviceMap.remove(serviceName);
	}

	public static synchronized boolean isServiceStarted(String serviceName) {
		PluginServiceCreator creator = getService(serviceName);
		return creator != null && creator.serviceStarted();
	}	
	
	public static synchronized void stopService(String serviceName) {
		PluginServiceCreator creator = getService(serviceName);
		if (creator != null) {
			creator.destroyService();
			removeService(serviceName);
		}
	}


	
}
