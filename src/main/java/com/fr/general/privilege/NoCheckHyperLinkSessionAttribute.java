package com.fr.general.privilege;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Session attribute holding, per user, the hyperlink targets opened without a privilege check
 * and the operation ("op") each was opened with.
 */
public class NoCheckHyperLinkSessionAttribute implements Serializable {

    private final Map<String, Map<String, String>> hyperLinks = new HashMap<String, Map<String, String>>();

    public NoCheckHyperLinkSessionAttribute(String username, String target, String op) {
        putHyperLinkInfo(username, target, op);
    }

    /**
     * Synchronized because requests of the same session may add links at the same time; opening a
     * target again replaces its earlier op.
     */
    public synchronized void putHyperLinkInfo(String username, String target, String op) {
        Map<String, String> targets = hyperLinks.get(username);
        if (targets == null) {
            targets = new HashMap<String, String>();
            hyperLinks.put(username, targets);
        }
        targets.put(target, op);
    }
}
