package com.fr.stable.bridge.event;

import com.fr.stable.bridge.container.ResourceType;

/**
 * Told when the resources of a kind were rebuilt.
 */
public interface StableFactoryCustomer {

    /**
     * Called once per updated type, in the order customers were added.
     */
    void resourceUpdated(ResourceType resourceType);
}
