package com.fr.cluster.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the cluster remote-call layer (its peers are other machines running this program,
 * which is not rebuilt here). It serves one machine only: registerSkeleton publishes an object in
 * this JVM, and getProxy gives the object registered here for that class, whatever the address.
 * Before one is registered it gives a proxy over the class's interfaces that calls the skeleton
 * registered by then, and fails when there is none.
 */
public class RPC {

    private static final Map<Class<?>, Object> SKELETONS = new ConcurrentHashMap<Class<?>, Object>();

    private RPC() {
    }

    /**
     * Publishes the object under its class, so that getProxy(its class, ..) reaches it.
     */
    public static void registerSkeleton(Object skeleton) {
        if (skeleton != null) {
            SKELETONS.put(skeleton.getClass(), skeleton);
        }
    }

    public static Object getProxy(final Class clazz, final String ip) {
        Object skeleton = SKELETONS.get(clazz);
        if (skeleton != null) {
            return skeleton;
        }
        List<Class<?>> interfaces = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        return Proxy.newProxyInstance(clazz.getClassLoader(), interfaces.toArray(new Class<?>[0]), new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Object target = SKELETONS.get(clazz);
                if (target == null) {
                    throw new IllegalStateException("No " + clazz.getName() + " served at " + ip);
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }
}
