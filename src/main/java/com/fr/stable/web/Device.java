package com.fr.stable.web;

/**
 * The client device of a session.
 */
public interface Device {

    /**
     * True when the session's client is a mobile device.
     */
    boolean isMobile();
}
