package com.fr.stable.bridge.container;

/**
 * Resource paths by category, registered per owner (target).
 */
public interface ResourceContainer {

    /**
     * Kept per target so removeRegisters can drop one owner's registers; call refresh to apply.
     */
    void register(Object target, ResourceRegister register);

    /**
     * Drops the registers of the target; the paths go at the next refresh.
     */
    void removeRegisters(Object target);

    /**
     * @return the paths of the category, never null
     */
    String[] getResourceByCategory(String category);

    /**
     * Rebuilds the paths from the registers and tells the customers.
     */
    void refresh();
}
