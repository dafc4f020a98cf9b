package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a service's cmd to the command receiver that answers it.
 */
public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    /**
     * Runs the receiver whose getCMD() equals cmd (ignoring case).
     *
     * @throws IllegalArgumentException when no receiver answers cmd
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String cmd,
                                        RequestCMDReceiver[] receivers) throws Exception {
        // The first receiver whose cmd matches runs, and null receivers are skipped. A null cmd, a
        // null array or no match all end in the exception below.
        if (cmd != null && receivers != null) {
            for (RequestCMDReceiver receiver : receivers) {
                if (receiver != null && cmd.equalsIgnoreCase(receiver.getCMD())) {
                    receiver.actionCMD(req, res);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Unknown cmd: " + cmd);
    }
}
