package com.fr.stable;

/**
 * Told when the cloud licence server reports a suspect state.
 */
public interface CloudServerSuspectListener {

    /**
     * @param status the state code the server reported
     */
    void onSuspect(int status);
}
