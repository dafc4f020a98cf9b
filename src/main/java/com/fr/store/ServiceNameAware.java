package com.fr.store;

/**
 * Something that is known under a service name.
 */
public interface ServiceNameAware {

    /**
     * Gives the object the service name it is known under.
     */
    void setServiceName(String name);
}
