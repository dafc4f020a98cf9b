package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates weblets; registered by the modules in WebletFactory.
 */
public interface WebletCreator {

    /**
     * @return the weblet for this request, or null when the creator does not handle it
     */
    Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * @return the built-in weblet named op, or null
     */
    Weblet createEmbeddedWeblet(String op, Map savedObjectMap);
}
