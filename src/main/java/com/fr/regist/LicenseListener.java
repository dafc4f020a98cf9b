package com.fr.regist;

/**
 * Told when the licence changes; listeners of a higher priority are told first.
 */
public abstract class LicenseListener {

    private final int priority;

    public LicenseListener() {
        // Without a given priority a listener gets 0; negative priorities are told after it.
        this(0);
    }

    public LicenseListener(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public abstract void onChange();
}
