/*
 * Task that reads the serverURL, servletURL and remoteServletURL objects marked in StableFactory
 * and adds PiracyChecker.machine(). It sends them as one JSON text through PiracyChecker.email
 * with a warning subject.
 */
package com.fr.license.selector;

import com.fr.json.JSON;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.stable.bridge.StableFactory;

class EncryptedLicenseNotifier implements Runnable {
    final EncryptedLicenseSelector selector;

    EncryptedLicenseNotifier(EncryptedLicenseSelector selector) {
        this.selector = selector;
    }

    @Override
    public void run() {
        String serverURL = StableFactory.getMarkedObject("serverURL", String.class);
        String servletURL = StableFactory.getMarkedObject("servletURL", String.class);
        String remoteServletURL = StableFactory.getMarkedObject("remoteServletURL", String.class);
        // Any exception while building or sending the JSON is swallowed, so run() returns normally
        // and nothing is reported.
        try {
            JSONObject jo = JSONFactory.createJSON(JSON.OBJECT);
            jo.put("serverURL", serverURL);
            jo.put("servletURL", servletURL);
            jo.put("remoteServletURL", remoteServletURL);
            jo.put("machine", PiracyChecker.machine());
            PiracyChecker.email("Warning License！", jo.toString());
        } catch (Exception ignore) {
        }
    }
}
