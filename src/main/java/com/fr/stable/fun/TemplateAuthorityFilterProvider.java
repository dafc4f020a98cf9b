package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs on the request before the template privilege is checked (tag
 * "TemplateAuthorityFilterProvider").
 */
public interface TemplateAuthorityFilterProvider extends Mutable {

    /**
     * Tells whether doFilter should run on this request before the check.
     */
    boolean accept(HttpServletRequest req);

    void doFilter(HttpServletRequest req);
}
