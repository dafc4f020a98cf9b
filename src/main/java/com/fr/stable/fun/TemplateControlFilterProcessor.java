package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;

/**
 * Votes on a template request in place of the authority control filter (tag
 * "TemplateControlFilterProcessor").
 */
public interface TemplateControlFilterProcessor extends Immutable {

    /**
     * @return the privilege vote, null to leave the decision to the core
     */
    Object filter(HttpServletRequest req);
}
