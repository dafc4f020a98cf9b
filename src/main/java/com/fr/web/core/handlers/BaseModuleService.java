package com.fr.web.core.handlers;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.AttachmentHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base module's attachments: {@code op=fr_attach&cmd=ah_download&id=..} (the file, also asked
 * for by the other nodes of a cluster) and {@code cmd=ah_image} (an image of a page, resized).
 */
public class BaseModuleService extends NoSessionIDService {

    /**
     * Order matters only when two receivers share a cmd: the first one wins.
     */
    private final RequestCMDReceiver[] cmdReceivers = new RequestCMDReceiver[]{
            new AttachmentDownloadCMD(),
            new ActionNoSessionCMD() {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    AttachmentHelper.output(req, res);
                }

                public String getCMD() {
                    return "ah_image";
                }
            }
    };

    public String actionOP() {
        return "fr_attach";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception {
        // Any other cmd, and a missing one, makes dealForActionCMD throw IllegalArgumentException.
        WebActionsDispatcher.dealForActionCMD(req, res, cmd, cmdReceivers);
    }
}
