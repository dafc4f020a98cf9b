package com.fr.stable.fun.impl;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Collects the parameters of a request from each of their sources.
 */
public abstract class AbstractRequestParameterCollector {

    /**
     * @return the session attributes, names upper-cased
     */
    public abstract Map<String, Object> getParametersFromSession(HttpServletRequest req);

    /**
     * The request's attributes, as opposed to its query and form parameters.
     */
    public abstract Map<String, Object> getParametersFromAttribute(HttpServletRequest req);

    /**
     * The request's query string and form parameters.
     */
    public abstract Map<String, Object> getParametersFromParameter(HttpServletRequest req);

    /**
     * @param parameterMap parameters collected so far; the JSON ones replace entries in it
     * @return the parameters of the "__parameters__" JSON
     */
    public abstract Map<String, Object> getParametersFromJSON(HttpServletRequest req, Map<String, Object> parameterMap);

    /**
     * @return the parameters of a JSON request body
     */
    public abstract Map<String, Object> getParametersFromReqInputStream(HttpServletRequest req);
}
