/*
 * STAND-IN: the connection to the vendor's cloud licence server, which cannot be reached from here.
 * Every call is refused with an IllegalStateException; no server answer is made up.
 */
package com.fr.license.cloud;

import com.fr.json.JSONObject;

/**
 * Asks the cloud licence server about this server.
 */
public abstract class CloudServerConnectorImpl {

    public static JSONObject requireServerInfo() {
        throw refused("requireServerInfo");
    }

    public static JSONObject getStatus() {
        throw refused("getStatus");
    }

    private static IllegalStateException refused(String call) {
        return new IllegalStateException("Cloud licence server refused " + call + ": no cloud licence server is available.");
    }
}
