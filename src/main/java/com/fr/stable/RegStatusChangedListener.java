package com.fr.stable;

/**
 * Told when the registration status changes.
 */
public interface RegStatusChangedListener {

    /**
     * @param status the new status, true when registered
     */
    void regStatusChanged(boolean status);
}
