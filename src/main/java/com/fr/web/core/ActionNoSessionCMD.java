package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;

/**
 * A command that works without a report session: it needs nothing but the request.
 */
public abstract class ActionNoSessionCMD implements RequestCMDReceiver {
}
