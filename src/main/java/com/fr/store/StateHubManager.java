/*
 * Hands out one shared StateHubService per service name, creating each one lazily and binding it
 * to the single static Store. setStorage must be called before any service is requested, or
 * applyForService throws.
 */
package com.fr.store;

import com.fr.store.impl.StandardStateHubService;

import java.util.concurrent.ConcurrentHashMap;

public class StateHubManager {

    private static final ConcurrentHashMap<String, StateHubService> registerServices = new ConcurrentHashMap<String, StateHubService>();
    private static Store store;

    /**
     * 获取服务
     *
     * @param serviceName 服务名
     */
    public static StateHubService applyForService(String serviceName) {
        if (store == null) {
            throw new IllegalArgumentException("cannot find store device");
        }
        StateHubService stateHubService = registerServices.get(serviceName);

        if (stateHubService == null) {
            synchronized (StateHubManager.class) {
                // Checks again under the class lock so that two threads asking for the same new
                // name create only one service.
                stateHubService = registerServices.get(serviceName);
                if (stateHubService == null) {
                    StateHubService service = new StandardStateHubService();
                    service.setServiceName(serviceName);
                    service.setStorage(store);
                    registerServices.put(serviceName, service);
                    stateHubService = service;
                }
            }
        }

        return stateHubService;
    }

    /**
     * Services already created keep the store they were given, so a later call here affects only
     * names requested afterwards.
     */
    public static void setStorage(Store store) {
        StateHubManager.store = store;
    }
}
