package com.fr.stable.fun.impl;

import javax.servlet.http.HttpServletRequest;

/**
 * Looks up one parameter of a request in each of its sources.
 */
public abstract class AbstractRequestParameterHandler {

    /**
     * Reads the parameter from the query string or form data.
     */
    public abstract Object getParameterFromRequest(HttpServletRequest req, String parameterName);

    /**
     * Reads the request attribute of that name.
     */
    public abstract Object getParameterFromAttribute(HttpServletRequest req, String parameterName);

    /**
     * @return the value in the "__parameters__" JSON
     */
    public abstract Object getParameterFromJSONParameters(HttpServletRequest req, String parameterName);

    /**
     * Reads the session attribute of that name.
     */
    public abstract Object getParameterFromSession(HttpServletRequest req, String parameterName);

    /**
     * @return the value in a JSON request body
     */
    public abstract Object getParameterFromRequestInputStream(HttpServletRequest req, String parameterName);
}
