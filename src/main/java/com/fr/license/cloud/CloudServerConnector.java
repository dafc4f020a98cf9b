/*
 * Static facade whose two calls forward directly to CloudServerConnectorImpl and return its
 * JSONObject results unchanged.
 */
package com.fr.license.cloud;

import com.fr.json.JSONObject;

public abstract class CloudServerConnector {


    public static JSONObject requireServerInfo() {
        return CloudServerConnectorImpl.requireServerInfo();
    }

    public static JSONObject getStatus() {
        return CloudServerConnectorImpl.getStatus();
    }
}
