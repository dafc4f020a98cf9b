/*
 * Static registry that broadcasts sign-in and sign-out events to registered EnvListener instances.
 * Each fire method walks a priority-sorted snapshot of the listeners and catches and logs anything
 * a listener throws, so the rest still run. After sign-out and after sign-in, GeneralContext is
 * notified as well.
 */
package com.fr.general.env;

import com.fr.general.GeneralContext;
import com.fr.log.FRLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 环境上下文
 */
public abstract class EnvContext {

    /**
     * A copy-on-write list lets listeners register while an event is firing; one added mid-fire is
     * not in that round's snapshot.
     */
    private static final List<EnvListener> LISTENERS = new CopyOnWriteArrayList<EnvListener>();

    /**
     * 环境信息监听
     * @param listener 监听
     */
    public static void listen(EnvListener listener) {
        // Null is ignored, but the same listener added twice is called twice.
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    /**
     * 在登出之前
     */
    public static void fireBeforeSignOut() {
        for (EnvListener listener : getInOrder()) {
            try {
                listener.beforeSignOut();
            } catch (Throwable e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 在登出之后
     */
    public static void fireAfterSignOut() {
        for (EnvListener listener : getInOrder()) {
            try {
                listener.afterSignOut();
            } catch (Throwable e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // GeneralContext is notified only after every listener has run.
        GeneralContext.fireEnvSignOutListener();
    }

    /**
     * 在登录之前
     */
    public static void fireBeforeSignIn() {
        for (EnvListener listener : getInOrder()) {
            try {
                listener.beforeSignIn();
            } catch (Throwable e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 在登录之后
     */
    public static void fireAfterSignIn() {
        for (EnvListener listener : getInOrder()) {
            try {
                listener.afterSignIn();
            } catch (Throwable e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        GeneralContext.fireEnvChangeListener();
    }

    private static List<EnvListener> getInOrder() {
        // 按优先级从高到低排序
        List<EnvListener> copy = new ArrayList<EnvListener>(LISTENERS);
        // Highest priority runs first; Collections.sort is stable, so equal priorities keep
        // registration order, e.g. priorities 0, 5, 0 run as 5 and then both 0s in insertion
        // order.
        Collections.sort(copy,
                new Comparator<EnvListener>() {
                    public int compare(EnvListener o1, EnvListener o2) {
                        return o2.priority() - o1.priority();
                    }
                }
        );
        return copy;
    }
}
