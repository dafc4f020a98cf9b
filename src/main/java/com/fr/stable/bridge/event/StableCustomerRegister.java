package com.fr.stable.bridge.event;

import com.fr.stable.bridge.container.ResourceType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the customers of each resource type and tells them about updates.
 */
public class StableCustomerRegister {

    private static final StableCustomerRegister INSTANCE = new StableCustomerRegister();

    private final Map<ResourceType, List<StableFactoryCustomer>> customers = new ConcurrentHashMap<ResourceType, List<StableFactoryCustomer>>();

    private StableCustomerRegister() {
    }

    public static StableCustomerRegister getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the customer for each of the types.
     */
    public void add(StableFactoryCustomer customer, ResourceType[] types) {
        if (customer == null || types == null) {
            return;
        }
        for (ResourceType type : types) {
            // putIfAbsent then get, so concurrent first adds for a type share one list.
            customers.putIfAbsent(type, new CopyOnWriteArrayList<StableFactoryCustomer>());
            List<StableFactoryCustomer> list = customers.get(type);
            // Duplicates are skipped, so a customer is told once per update of a type.
            if (!list.contains(customer)) {
                list.add(customer);
            }
        }
    }

    /**
     * Tells every customer of the type, in the order they were added.
     */
    public void informResourceUpdated(ResourceType type) {
        List<StableFactoryCustomer> list = customers.get(type);
        if (list == null) {
            return;
        }
        // Copy-on-write list: the loop walks a snapshot, so customers added meanwhile are told
        // next time.
        for (StableFactoryCustomer customer : list) {
            customer.resourceUpdated(type);
        }
    }
}
